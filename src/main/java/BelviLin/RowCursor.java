package BelviLin;

/** Rows of a statement the engine ran for an operation (the batch source of INSERT/UPDATE ... SELECT). */
public interface RowCursor {
	boolean next() throws ReportException2;
	String[] getColumnNames();
	int indexOf(String name);
	String getValue(int index);

	default boolean hasNext() throws ReportException2 { return next(); }
	default int columnIndex(String name) { return indexOf(name); }
	default int findColumn(String name) { return indexOf(name); }
	default String getString(int index) { return getValue(index); }
}
