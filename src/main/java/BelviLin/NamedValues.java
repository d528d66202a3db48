package BelviLin;

/**
 * List of values with name, count and array of values
 */
class NamedValues {
	public String name = "";
	public int count = 0;
	public String[] values = new String[0];

	NamedValues(String name, String[] values) {
		this.name = name;
		this.count = values.length;
		this.values = values;
	}
}
