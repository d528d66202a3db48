package BelviLin;

/** A server database over the QuickBooks engine: statements run through the engine's EXTENDED pipeline. */
class QboSchemaAdapter implements BaseConnection {
	private final RequestPipeline pipeline;

	public QboSchemaAdapter(ApiConnection api, String driver, String url) {
		this.pipeline = ConnectorSetup.createPipeline(api, RequestType.EXTENDED);
	}

	@Override
	public String toNativeSql(ParsedStatement statement, ParameterList parameters) {
		return statement.getStatement() == null ? statement.getSql() : statement.getStatement().toString();
	}

	@Override
	public ResultCursor executeQuery(String sql, ParameterList parameters, int maxRows) throws Exception {
		return pipeline.execute(sql, parameters == null ? new Object[0] : parameters.values());
	}

	@Override
	public ResultCursor execute(ParsedStatement statement, ParameterList parameters) throws Exception {
		return pipeline.execute(statement, parameters == null ? new Object[0] : parameters.values());
	}
}
