package BelviLin;

/**
 * Runs an operation on a request row in a child context and returns the rows it emitted. run/execute also pass the rows
 * on (to the sink if given, else as rows of this context); executeRequest/executeReport only return them.
 */
public interface ReportExecutor {
	ResultRow[] run(BatchAware op, ResultRow row, ColumnProvider sink, ResultRow options) throws ReportException2;

	ResultRow[] executeRequest(BatchAware op, ResultRow row) throws ReportException2;

	default ResultRow[] run(BatchAware op, ResultRow row, ColumnProvider sink) throws ReportException2 { return run(op, row, sink, null); }
	default ResultRow[] run(BatchAware op, ResultRow row) throws ReportException2 { return run(op, row, null, null); }
	default ResultRow[] execute(BatchAware op, ResultRow row, ColumnProvider sink) throws ReportException2 { return run(op, row, sink, null); }
	default ResultRow[] execute(BatchAware op, ResultRow row) throws ReportException2 { return run(op, row, null, null); }
	default ResultRow[] executeReport(BatchAware op, ResultRow row) throws ReportException2 { return executeRequest(op, row); }
	default ResultRow[] configureEndpoint(BatchAware op, ResultRow row) throws ReportException2 { return run(op, row, null, null); }
	default ResultRow[] load(BatchAware op, ResultRow row, ColumnProvider sink) throws ReportException2 { return run(op, row, sink, null); }
	default ResultRow[] load(BatchAware op, ResultRow row) throws ReportException2 { return run(op, row, null, null); }
}
