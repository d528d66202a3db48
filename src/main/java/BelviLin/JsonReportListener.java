package BelviLin;

/** ColumnSink under QboReportConverter's names. */
public interface JsonReportListener extends ColumnSink {
	void registerColumn(RequestContext context) throws ReportException2;

	void captureCustomers(RequestContext context) throws ReportException2;

	default void onColumn(RequestContext context) throws ReportException2 { registerColumn(context); }
	default void onRow(RequestContext context) throws ReportException2 { captureCustomers(context); }
}
