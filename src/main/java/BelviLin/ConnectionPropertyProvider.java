package BelviLin;

public interface ConnectionPropertyProvider {
	// flat table: 19 entries a property, starting with its name, display name, type and default
	String[] getPropertyDescriptors();
}
