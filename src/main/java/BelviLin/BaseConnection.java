package BelviLin;

/** A server database's connection: QboSchemaAdapter over the engine, SystemSchema for the server's own tables. */
interface BaseConnection {
	/** The statement as this connection runs it (after the server's rewrites). */
	String toNativeSql(ParsedStatement statement, ParameterList parameters) throws Exception;

	ResultCursor executeQuery(String sql, ParameterList parameters, int maxRows) throws Exception;

	ResultCursor execute(ParsedStatement statement, ParameterList parameters) throws Exception;

	default int executeUpdate(ParsedStatement statement, ParameterList parameters) throws Exception {
		return execute(statement, parameters).getUpdateCount();
	}

	default ResultCursor executeCall(String sql, ParameterList parameters) throws Exception {
		return executeQuery(sql, parameters, 0);
	}

	default BaseConnection getPlanFactory() {
		return this;
	}
}
