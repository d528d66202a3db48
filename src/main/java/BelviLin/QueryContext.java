package BelviLin;

public class QueryContext extends Context {
	public QueryContext(Connection2 connection) {
		super(connection);
	}
}
