package BelviLin;

import java.util.List;

/** The engine as seen by a batch operation: runs the source statement and takes the per-row results (ErrorStatusElement, keys). */
public interface ErrorTarget {
	RowCursor executeQuery(String sql) throws ReportException2;
	void write(ColumnInfo[] columns, List<ResultRow> rows) throws ReportException2;

	default RowCursor fetch(String sql) throws ReportException2 { return executeQuery(sql); }
}
