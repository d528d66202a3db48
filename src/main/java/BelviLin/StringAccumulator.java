package BelviLin;

public class StringAccumulator {
	private final StringBuilder text = new StringBuilder();

	// null appends nothing, as the other string registers treat null as ""
	public void append(String value) {
		if (value != null) {
			text.append(value);
		}
	}

	public void clear() {
		text.setLength(0);
	}

	public int length() {
		return text.length();
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
