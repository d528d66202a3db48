package BelviLin;

public interface PropertyMetadataSource extends ConnectionPropertyProvider {
}
