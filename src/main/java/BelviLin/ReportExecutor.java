package BelviLin;

/** Runs an operation on a request row in a child context and returns the rows it emitted. */
public interface ReportExecutor {
	ResultRow[] run(BatchAware op, ResultRow row, ColumnProvider sink, ResultRow options) throws ReportException2;

	default ResultRow[] run(BatchAware op, ResultRow row, ColumnProvider sink) throws ReportException2 { return run(op, row, sink, null); }
	default ResultRow[] run(BatchAware op, ResultRow row) throws ReportException2 { return run(op, row, null, null); }
	default ResultRow[] execute(BatchAware op, ResultRow row, ColumnProvider sink) throws ReportException2 { return run(op, row, sink, null); }
	default ResultRow[] execute(BatchAware op, ResultRow row) throws ReportException2 { return run(op, row, null, null); }
	default ResultRow[] executeReport(BatchAware op, ResultRow row) throws ReportException2 { return run(op, row, null, null); }
	default ResultRow[] executeRequest(BatchAware op, ResultRow row) throws ReportException2 { return run(op, row, null, null); }
	default ResultRow[] configureEndpoint(BatchAware op, ResultRow row) throws ReportException2 { return run(op, row, null, null); }
	default ResultRow[] load(BatchAware op, ResultRow row, ColumnProvider sink) throws ReportException2 { return run(op, row, sink, null); }
	default ResultRow[] load(BatchAware op, ResultRow row) throws ReportException2 { return run(op, row, null, null); }
}
