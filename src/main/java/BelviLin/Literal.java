package BelviLin;

/** A constant (also LiteralValue, ColumnDef, TypedLiteral); in EXEC parameters it carries the parameter name. */
public class Literal extends Expression {
	protected LiteralType type;
	protected String value;
	protected String name;

	public Literal(LiteralType type, String value) {
		this.type = type;
		this.value = type == LiteralType.NULL ? null : value;
	}

	public Literal(Literal other) {
		this(other.type, other.value);
		this.name = other.name;
	}

	public static Literal trueValue() {
		return new Literal(LiteralType.BOOLEAN, "TRUE");
	}

	public LiteralType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public String getString(String defaultValue) {
		return value == null ? defaultValue : value;
	}

	public Literal getLiteral() {
		return this;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isConstant() {
		return type != LiteralType.PARAMETER;
	}
}
