package BelviLin;

/** INSERT INTO table (columns) VALUES (...) | query; each column carries its value as the assignment. */
public class InsertStatement extends Node {
	protected ConstantRow query;

	public InsertStatement(QueryVisitor context) {
		super(context);
	}

	/** The SELECT of INSERT ... SELECT, else null. */
	public ConstantRow getQuery() {
		return query;
	}

	@Override
	protected void copyFrom(Node node) {
		super.copyFrom(node);
		query = Expression.copy(((InsertStatement) node).query);
	}
}
