package BelviLin;

/** Receives each row a sub-operation emits; implementers override one of the spellings. */
public interface ColumnProvider {
	default void processRow(ResultRow row) throws ReportException2 { addRow(row); }
	default void addRow(ResultRow row) throws ReportException2 { handleRecord(row); }
	default void handleRecord(ResultRow row) throws ReportException2 { addColumn(row); }
	default void addColumn(ResultRow row) throws ReportException2 {}
}
