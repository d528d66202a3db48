package BelviLin;

/** left UNION|EXCEPT|INTERSECT right (also CompoundQuery). Columns and table are the left query's. */
public class BinaryExpression extends ConstantRow {
	protected ConstantRow left;
	protected ConstantRow right;
	protected SetOperator operator = SetOperator.UNION;

	public BinaryExpression(ConstantRow left, int location) {
		this.left = left;
		this.location = location;
	}

	public ConstantRow getLeft() {
		return left;
	}

	public ConstantRow getRight() {
		return right;
	}

	public void setRight(ConstantRow right) {
		this.right = right;
	}

	public SetOperator getOperator() {
		return operator;
	}

	public void setOperator(SetOperator operator) {
		this.operator = operator;
	}

	@Override
	public ExpressionList<ResolvedExpression> getColumns() {
		return left.getColumns();
	}

	@Override
	public String getTableName() {
		return left.getTableName();
	}

	@Override
	protected void copyFrom(Node node) {
		super.copyFrom(node);
		BinaryExpression b = (BinaryExpression) node;
		left = Expression.copy(b.left);
		right = Expression.copy(b.right);
		operator = b.operator;
	}
}
