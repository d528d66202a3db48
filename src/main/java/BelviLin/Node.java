package BelviLin;

/** Base of the statement tree. The target table, the column list and the WHERE criteria are common to most statements. */
public abstract class Node implements Cloneable {
	protected Expression2 table;
	protected String tableName;
	protected QueryVisitor context;
	protected ExpressionList<ResolvedExpression> columns = new ExpressionList<>();
	protected Expression where;
	protected ExpressionList<Literal> parameters = new ExpressionList<>();
	/** 1-based position of the statement in the SQL text. */
	protected int location;

	protected Node() {
	}

	public Node(QueryVisitor context) {
		this.context = context;
	}

	public void accept(Visitor visitor) throws Exception {
		visitor.visit(this);
	}

	/** Statements the engine does not run itself do nothing here. */
	public void execute(CommandRunner runner) throws Exception {
	}

	/** Takes deep copies of the common parts of the other node. */
	protected void copyFrom(Node node) {
		table = Expression.copy(node.table);
		tableName = node.tableName;
		context = node.context;
		columns = Expression.copy(node.columns);
		where = Expression.copy(node.where);
		parameters = Expression.copy(node.parameters);
		location = node.location;
	}

	@Override
	public Object clone() {
		try {
			Node n = (Node) super.clone();
			n.copyFrom(this);
			return n;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getTableName() {
		return tableName != null ? tableName : table != null ? table.getName() : null;
	}

	public Expression2 getTable() {
		return table;
	}

	public Expression2 getFromClause() {
		return table;
	}

	public ExpressionList<ResolvedExpression> getColumns() {
		return columns;
	}

	public Expression getWhere() {
		return where;
	}

	/** The parameters (?, @name) in the statement, in text order. */
	public ExpressionList<Literal> getParameters() {
		return parameters;
	}

	public int getLocation() {
		return location;
	}

	public String getObjectName() {
		return getTableName();
	}

	@Override
	public String toString() {
		return SqlFormatter.getInstance().format(this);
	}
}
