package BelviLin;

public class QueryContext extends Context {
	/** The statement's SELECT, null for other statements. */
	protected SelectStatementNode select;

	public SelectStatementNode getSelect() {
		return select;
	}

	public QueryContext(Connection2 connection) {
		super(connection);
	}
}
