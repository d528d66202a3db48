package BelviLin;

/** A named statement parameter and its value (for calls also its SQL type and direction: 0 default, 1 in, 2 in/out). */
class Parameter {
	private final String name;
	private final int type, direction;
	private final Object value;

	public Parameter(String name, Object value) {
		this(name, 12, 1, value);
	}

	public Parameter(String name, int type, int direction, Object value) {
		this.name = name;
		this.type = type;
		this.direction = direction;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
