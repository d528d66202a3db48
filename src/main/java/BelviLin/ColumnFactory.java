package BelviLin;

/** The columns of server results: from an engine cursor, for a server function, for a variable. */
class ColumnFactory {
	static final int NOT_NULL = 1, PRIMARY_KEY = 2, BINARY = 128;
	public static final Column[] CONNECTION_ID_COLUMNS = { new Column(SqlFunctions.CONNECTION_ID, 8) };
	public static final Column[] EMPTY_COLUMNS = {};

	/** mask: the flags the connection's columns may carry (TaskContext.getColumnFlags). */
	public static Column[] fromCursor(ResultCursor cursor, int mask) throws Exception {
		ColumnInfo[] infos = cursor.getColumns();
		Column[] columns = new Column[infos.length];
		for (int i = 0; i < infos.length; i++) {
			ColumnInfo c = infos[i];
			int type = ColumnTypes.mysqlTypeCode(c.getDataType());
			int length = c.getColumnSize() > 0 ? c.getColumnSize() : type == 253 ? 2000 : 21;
			int flags = (c.isKey() ? PRIMARY_KEY : 0) | (c.isNullable() ? 0 : NOT_NULL) | (type == 252 ? BINARY : 0);
			columns[i] = new Column(c.getName(), type, c.getTableName(), c.getBaseSchemaName(), length, flags & mask, c.getScale());
		}
		return columns;
	}

	/** The column is named as the value is keyed in the result row. */
	public static Column[] forFunction(String name) {
		return new Column[] { new Column(name, 253) };
	}

	public static Column[] forVariable(String name, int mask) {
		return new Column[] { new Column(name, 253) };
	}
}
