package BelviLin;

/** left op right (also ComparisonExpr); IS [NOT] NULL has a NULL literal on the right. */
public class ComparisonExpression extends Expression {
	private static final String[] SYMBOLS = {"", "=", ">=", ">", "<=", "<", "<>", "IS NOT", "IS", "", "", "LIKE", "IN", "NOT IN", "CONTAINS",
			"IS DISTINCT FROM", "IS NOT DISTINCT FROM", ""};
	protected Expression left;
	protected ComparisonOperator operator;
	protected Expression right;

	public ComparisonExpression(Expression left, ComparisonOperator operator, Expression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Expression getLeft() {
		return left;
	}

	public Expression getRight() {
		return right;
	}

	public ComparisonOperator getOperator() {
		return operator;
	}

	public String getOperatorName() {
		return toSymbol(operator);
	}

	public static String toSymbol(ComparisonOperator operator) {
		return SYMBOLS[operator.ordinal()];
	}

	@Override
	public boolean isConstant() {
		return left.isConstant() && right.isConstant();
	}

	@Override
	protected void copyChildren() {
		left = copy(left);
		right = copy(right);
	}
}
