package BelviLin;

/** A stage of the request path; each stage hands what it doesn't do itself to the stage below. */
public abstract class RequestPipeline {
	protected final Connection2 connector;
	protected final RequestPipeline inner;

	protected RequestPipeline(Connection2 connector, RequestPipeline inner) {
		this.connector = connector;
		this.inner = inner;
	}

	/** Parses and runs one statement; the parameters bind its ? and @name markers in order (EXTENDED pipelines). */
	public ResultCursor execute(String sql, Object... parameters) throws ReportException2 {
		return execute(ParsedStatement.parse(sql), parameters);
	}

	public ResultCursor execute(ParsedStatement statement, Object[] parameters) throws ReportException2 {
		return inner.execute(statement, parameters);
	}

	EvalContext evalContext() {
		return new EvalContext(false, connector.getProperties());
	}
}
