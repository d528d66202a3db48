package BelviLin;

/** A query: a SELECT or a set operation of queries (also SelectQuery, QueryNode). ORDER BY and LIMIT/OFFSET belong here. */
public abstract class ConstantRow extends Node {
	protected ExpressionList<OrderItem> orderBy = new ExpressionList<>();
	protected Expression limit;
	protected Expression offset;
	protected boolean nested;

	protected ConstantRow() {
	}

	public ConstantRow(QueryVisitor context) {
		super(context);
	}

	public ConstantRow getQuery() {
		return this;
	}

	public ExpressionList<ResolvedExpression> getItems() {
		return getColumns();
	}

	/** True for a query inside another statement. */
	public boolean isNested() {
		return nested;
	}

	public ExpressionList<OrderItem> getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(ExpressionList<OrderItem> orderBy) {
		this.orderBy = orderBy;
	}

	public Expression getLimitExpression() {
		return limit;
	}

	public void setLimitExpression(Expression limit) {
		this.limit = limit;
	}

	public Expression getOffsetExpression() {
		return offset;
	}

	public void setOffsetExpression(Expression offset) {
		this.offset = offset;
	}

	/** LIMIT as a number, -1 when there is none or it is not a number. */
	public int getLimit() {
		return toInt(limit);
	}

	public int getOffset() {
		return toInt(offset);
	}

	private static int toInt(Expression e) {
		if (e instanceof Literal && ((Literal) e).getType() == LiteralType.NUMBER) {
			try {
				return Integer.parseInt(((Literal) e).value);
			} catch (NumberFormatException x) {
				return -1;
			}
		}
		return -1;
	}

	@Override
	protected void copyFrom(Node node) {
		super.copyFrom(node);
		ConstantRow q = (ConstantRow) node;
		orderBy = Expression.copy(q.orderBy);
		limit = Expression.copy(q.limit);
		offset = Expression.copy(q.offset);
		nested = q.nested;
	}

	/** The WHERE condition (SelectStatementNode's filter). */
	public Expression getFilter() {
		return getWhere();
	}

	/** True when a select item calls a window function (... OVER (...)). */
	public boolean isWindowed() {
		return getColumns().stream().anyMatch(c -> c.getExpression() instanceof FunctionCall && ((FunctionCall) c.getExpression()).getWindow() != null);
	}
}
