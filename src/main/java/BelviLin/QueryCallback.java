package BelviLin;

import java.util.ArrayList;

/** Row callbacks of the response parser: one row in the context's output row, or all rows of a reply at once. */
public interface QueryCallback {
	default void onRow(RequestContext context) throws ReportException2 { processResult(context); }
	default void processResult(RequestContext context) throws ReportException2 { finish(context); }
	default void finish(RequestContext context) throws ReportException2 {}

	default void onRows(ArrayList<ResultRow> rows) throws ReportException2 { processRows(rows); }
	default void processRows(ArrayList<ResultRow> rows) throws ReportException2 { processBatch(rows); }
	default void processBatch(ArrayList<ResultRow> rows) throws ReportException2 {}
}
