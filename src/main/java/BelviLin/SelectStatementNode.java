package BelviLin;

/** SELECT [DISTINCT] columns [FROM table joins] [WHERE] [GROUP BY] [HAVING]; the FROM table is Node.table. */
public class SelectStatementNode extends ConstantRow {
	protected boolean distinct;
	protected ExpressionList<JoinClause> joins = new ExpressionList<>();
	protected ExpressionList<Expression> groupBy = new ExpressionList<>();
	protected Expression having;

	public SelectStatementNode(QueryVisitor context) {
		super(context);
	}

	public boolean isDistinct() {
		return distinct;
	}

	public boolean getDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public ExpressionList<ResolvedExpression> getSelections() {
		return columns;
	}

	public void setColumns(ExpressionList<ResolvedExpression> columns) {
		this.columns = columns;
	}

	/** Replaces the select list by one constant. */
	public void replaceColumns(Literal value) {
		columns = new ExpressionList<>();
		columns.add(new AliasedExpression(null, value));
	}

	public Expression2 getFrom() {
		return table;
	}

	public void setFrom(Expression2 from) {
		this.table = from;
		this.tableName = null;
	}

	public ExpressionList<JoinClause> getJoins() {
		return joins;
	}

	public void setWhere(Expression where) {
		this.where = where;
	}

	public Expression getFilter() {
		return where;
	}

	public void setFilter(Expression where) {
		this.where = where;
	}

	public ExpressionList<Expression> getGroupBy() {
		return groupBy;
	}

	public void setGroupBy(ExpressionList<Expression> groupBy) {
		this.groupBy = groupBy == null ? new ExpressionList<>() : groupBy;
	}

	public void setGroupBy(ExpressionList<Expression> groupBy, Expression having) {
		setGroupBy(groupBy);
		this.having = having;
	}

	public ExpressionList<Expression> getGroupByItems() {
		return groupBy;
	}

	public ExpressionList<Expression> getValues() {
		return groupBy;
	}

	public ExpressionList<Expression> getConditions() {
		return groupBy;
	}

	public boolean isGrouped() {
		return !groupBy.isEmpty();
	}

	public Expression getHaving() {
		return having;
	}

	public void setHaving(Expression having) {
		this.having = having;
	}

	public void setOrderItems(ExpressionList<OrderItem> orderBy) {
		setOrderBy(orderBy);
	}

	@Override
	protected void copyFrom(Node node) {
		super.copyFrom(node);
		SelectStatementNode s = (SelectStatementNode) node;
		distinct = s.distinct;
		joins = Expression.copy(s.joins);
		groupBy = Expression.copy(s.groupBy);
		having = Expression.copy(s.having);
	}
}
