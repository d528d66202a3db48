package BelviLin;

import java.sql.Types;

/** The constant value of an expression: its java.sql.Types kind and, for an integer, the number as part 0. */
public class ExpressionValue {
	private final int kind;
	private final int[] parts;

	private ExpressionValue(int kind, int... parts) {
		this.kind = kind;
		this.parts = parts;
	}

	public static ExpressionValue of(Expression e) {
		if (e instanceof Literal && ((Literal) e).type == LiteralType.NUMBER) {
			try {
				return new ExpressionValue(Types.INTEGER, Integer.parseInt(((Literal) e).value));
			} catch (NumberFormatException x) {
				return new ExpressionValue(Types.NUMERIC);
			}
		}
		return new ExpressionValue(e instanceof Literal && ((Literal) e).type == LiteralType.STRING ? Types.VARCHAR : Types.OTHER);
	}

	public int getKind() {
		return kind;
	}

	public int getPart(int i) {
		return i < parts.length ? parts[i] : 0;
	}
}
