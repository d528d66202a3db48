package BelviLin;

/** Where a QueryExecutor's prepared statement runs: the server database's engine connection. */
class ExecutorContext {
	private final BaseConnection database;

	ExecutorContext(BaseConnection database) {
		this.database = database;
	}

	public ResultCursor run(ParsedStatement statement, ParameterList parameters, int maxRows) throws Exception {
		return database.executeQuery(database.toNativeSql(statement, parameters), parameters, maxRows);
	}
}
