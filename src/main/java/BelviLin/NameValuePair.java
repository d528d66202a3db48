package BelviLin;

public class NameValuePair {
	public final String name, value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
