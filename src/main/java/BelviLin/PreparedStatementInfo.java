package BelviLin;

/** A prepared statement of a session: its parsed statement, database, ? markers and their long data. */
class PreparedStatementInfo {
	final ParsedStatement statement;
	final String databaseName;
	final Literal[] parameters;
	/** The bytes sent with COM_STMT_SEND_LONG_DATA for each parameter, null where none. */
	final Object[] longData;

	public PreparedStatementInfo(ParsedStatement statement, String databaseName) {
		this.statement = statement;
		this.databaseName = databaseName;
		this.parameters = statement.getStatement().getParameters().stream().filter(p -> p.getName() == null).toArray(Literal[]::new);
		this.longData = new Object[parameters.length];
	}
}
