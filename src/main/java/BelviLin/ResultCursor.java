package BelviLin;

/** The engine's result: a forward cursor over rows (0-based column indexes), also readable by row index; or an update count. */
public interface ResultCursor {
	boolean next() throws Exception;

	boolean isFirstRow() throws Exception;

	boolean isAfterLast() throws Exception;

	boolean isRowPresent(int rowIndex) throws Exception;

	/** Back before the first row. */
	void reset() throws Exception;

	ColumnInfo[] getColumns() throws Exception;

	/** Value of the column in the current row. */
	Object getValue(int columnIndex) throws Exception;

	Object getValueAt(int row, int columnIndex) throws Exception;

	int getRowCount();

	int getColumnCount() throws Exception;

	/** Called with each row (Object[]) as the cursor reaches it. */
	void setListener(Callback listener);

	default Object getObject(int columnIndex) throws Exception {
		return getValue(columnIndex);
	}

	/** The value converted to the java.sql.Types type. */
	default Object getTyped(int columnIndex, int sqlType) throws Exception {
		return MemoryCursor.convert(getObject(columnIndex), sqlType);
	}

	default void close() throws Exception {
	}

	/** Rows changed by INSERT/UPDATE/DELETE, -1 for a query. */
	default int getUpdateCount() {
		return -1;
	}
}
