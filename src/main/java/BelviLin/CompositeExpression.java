package BelviLin;

/** left AND right, left OR right, NOT left (also LogicalExpr). */
public class CompositeExpression extends Expression {
	protected CompositeOperator operator;
	protected Expression left;
	protected Expression right;

	public CompositeExpression(CompositeOperator operator, Expression left, Expression right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	public CompositeOperator getOperator() {
		return operator;
	}

	public Expression getLeft() {
		return left;
	}

	public Expression getRight() {
		return right;
	}

	@Override
	protected void copyChildren() {
		left = copy(left);
		right = copy(right);
	}
}
