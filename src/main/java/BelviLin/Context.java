package BelviLin;

/** What a normalization pass runs for: the statement's connection. */
public class Context {
	protected final Connection2 connection;

	public Context(Connection2 connection) {
		this.connection = connection;
	}

	public Connection2 getConnection() {
		return connection;
	}
}
