package BelviLin;

public class FieldValue extends TextBuffer {

	public void set(String value) {
		setValue(value);
	}

	public boolean matches(String value) {
		return StringEncoder.sameText(getValue(), value);
	}
}
