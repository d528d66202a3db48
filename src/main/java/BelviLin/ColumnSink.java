package BelviLin;

/** Report parser callbacks: a column definition or a data row is ready in the context's output row. */
public interface ColumnSink {
	void onColumn(RequestContext context) throws ReportException2;

	void onRow(RequestContext context) throws ReportException2;

	/** A finished row handed on by the parser (JsonReportParser's rowConsumer). */
	default void consume(RequestContext context) throws ReportException2 { onRow(context); }
}
