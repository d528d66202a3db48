package cdata.jdbc.quickbooksonline;

import BelviLin.ColumnInfo;
import BelviLin.MemoryCursor;
import BelviLin.ResultCursor;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/** Statement and prepared statement (sql set, ? and @name markers bound by position); results are CachedRowSets. */
public class QuickBooksOnlineStatement implements PreparedStatement {
	private final QuickBooksOnlineConnection connection;
	private final String sql;
	private final List<Object> parameters = new ArrayList<>();
	private final List<Object> batch = new ArrayList<>();
	private ResultSet resultSet;
	private int updateCount = -1, maxRows, fetchSize, queryTimeout;
	private boolean closed, closeOnCompletion;

	QuickBooksOnlineStatement(QuickBooksOnlineConnection connection, String sql) {
		this.connection = connection;
		this.sql = sql;
	}

	/** A result set of the cursor's rows (at most maxRows when above 0): a CachedRowSet, with isClosed, getHoldability, getStatement and next past the end answered. */
	static ResultSet toResultSet(ResultCursor cursor, int maxRows, Statement statement) throws SQLException {
		CachedRowSet rows = fill(cursor, maxRows);
		boolean[] closed = new boolean[1];
		return (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] {ResultSet.class}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "isClosed":
				return closed[0];
			case "getHoldability":
				return ResultSet.CLOSE_CURSORS_AT_COMMIT;
			case "getStatement":
				return statement;
			case "close":
				closed[0] = true;
				break;
			case "next":
				if (rows.size() == 0 || rows.isAfterLast()) {
					return false;
				}
				break;
			case "unwrap":
			case "isWrapperFor":
				return ((Class<?>) args[0]).isInstance(rows) ? method.getName().equals("unwrap") ? rows : true : false;
			default:
			}
			try {
				return method.invoke(rows, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	private static CachedRowSet fill(ResultCursor cursor, int maxRows) throws SQLException {
		try {
			ColumnInfo[] columns = cursor.getColumns();
			RowSetMetaDataImpl md = new RowSetMetaDataImpl();
			md.setColumnCount(Math.max(1, columns.length));
			for (int i = 0; i < columns.length; i++) {
				ColumnInfo c = columns[i];
				int type = c.getDataType();
				md.setColumnName(i + 1, c.getName());
				md.setColumnLabel(i + 1, c.getName());
				md.setColumnType(i + 1, type);
				md.setColumnTypeName(i + 1, JDBCType.valueOf(type).getName());
				md.setNullable(i + 1, ResultSetMetaData.columnNullable);
				md.setTableName(i + 1, c.getTableName() == null ? "" : c.getTableName());
				md.setColumnDisplaySize(i + 1, c.getColumnSize() > 0 ? Math.min(c.getColumnSize(), 2000) : 20);
			}
			if (columns.length == 0) {
				md.setColumnName(1, "");
				md.setColumnType(1, java.sql.Types.VARCHAR);
				md.setNullable(1, ResultSetMetaData.columnNullable);
			}
			CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
			rows.setMetaData(md);
			for (int n = 0; (maxRows <= 0 || n < maxRows) && cursor.next(); n++) {
				rows.moveToInsertRow();
				for (int i = 0; i < columns.length; i++) {
					Object v = cursor.getTyped(i, columns[i].getDataType());
					if (v == null) {
						rows.updateNull(i + 1);
					} else {
						rows.updateObject(i + 1, v);
					}
				}
				rows.insertRow();
				rows.moveToCurrentRow();
				rows.last();
			}
			rows.beforeFirst();
			cursor.close();
			return rows;
		} catch (Exception e) {
			throw QuickBooksOnlineConnection.error(e);
		}
	}

	private boolean run(String text, Object[] values) throws SQLException {
		if (closed) {
			throw new SQLException("The statement is closed.");
		}
		if (text == null) {
			throw new SQLException("There is no SQL to run.");
		}
		ResultCursor cursor = connection.run(text, values);
		updateCount = cursor.getUpdateCount();
		resultSet = updateCount >= 0 ? null : toResultSet(cursor, maxRows, this);
		return resultSet != null;
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		return run(sql, null);
	}

	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		if (!execute(sql)) {
			throw new SQLException("The statement did not return rows.");
		}
		return resultSet;
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {
		execute(sql);
		return Math.max(updateCount, 0);
	}

	@Override
	public boolean execute() throws SQLException {
		return run(sql, parameters.toArray());
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		if (!execute()) {
			throw new SQLException("The statement did not return rows.");
		}
		return resultSet;
	}

	@Override
	public int executeUpdate() throws SQLException {
		execute();
		return Math.max(updateCount, 0);
	}

	@Override
	public void addBatch(String sql) {
		batch.add(sql);
	}

	@Override
	public void addBatch() {
		batch.add(parameters.toArray());
	}

	@Override
	public void clearBatch() {
		batch.clear();
	}

	@Override
	public int[] executeBatch() throws SQLException {
		int[] counts = new int[batch.size()];
		for (int i = 0; i < counts.length; i++) {
			Object b = batch.get(i);
			run(b instanceof String ? (String) b : sql, b instanceof String ? null : (Object[]) b);
			counts[i] = updateCount;
		}
		batch.clear();
		return counts;
	}

	private void set(int index, Object value) throws SQLException {
		if (index < 1) {
			throw new SQLException("Parameter indexes start at 1.");
		}
		while (parameters.size() < index) {
			parameters.add(null);
		}
		parameters.set(index - 1, value);
	}

	@Override
	public void clearParameters() {
		parameters.clear();
	}

	@Override
	public void setNull(int i, int sqlType) throws SQLException { set(i, null); }
	@Override
	public void setNull(int i, int sqlType, String typeName) throws SQLException { set(i, null); }
	@Override
	public void setBoolean(int i, boolean x) throws SQLException { set(i, x); }
	@Override
	public void setByte(int i, byte x) throws SQLException { set(i, x); }
	@Override
	public void setShort(int i, short x) throws SQLException { set(i, x); }
	@Override
	public void setInt(int i, int x) throws SQLException { set(i, x); }
	@Override
	public void setLong(int i, long x) throws SQLException { set(i, x); }
	@Override
	public void setFloat(int i, float x) throws SQLException { set(i, x); }
	@Override
	public void setDouble(int i, double x) throws SQLException { set(i, x); }
	@Override
	public void setBigDecimal(int i, BigDecimal x) throws SQLException { set(i, x); }
	@Override
	public void setString(int i, String x) throws SQLException { set(i, x); }
	@Override
	public void setNString(int i, String x) throws SQLException { set(i, x); }
	@Override
	public void setBytes(int i, byte[] x) throws SQLException { set(i, x == null ? null : java.util.Base64.getEncoder().encodeToString(x)); }
	@Override
	public void setDate(int i, Date x) throws SQLException { set(i, x); }
	@Override
	public void setDate(int i, Date x, Calendar cal) throws SQLException { set(i, x); }
	@Override
	public void setTime(int i, Time x) throws SQLException { set(i, x); }
	@Override
	public void setTime(int i, Time x, Calendar cal) throws SQLException { set(i, x); }
	@Override
	public void setTimestamp(int i, Timestamp x) throws SQLException { set(i, x); }
	@Override
	public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException { set(i, x); }
	@Override
	public void setObject(int i, Object x) throws SQLException { set(i, x); }
	@Override
	public void setObject(int i, Object x, int targetSqlType) throws SQLException { set(i, x); }
	@Override
	public void setObject(int i, Object x, int targetSqlType, int scaleOrLength) throws SQLException { set(i, x); }
	@Override
	public void setURL(int i, URL x) throws SQLException { set(i, x == null ? null : x.toString()); }

	private static SQLException unsupported(String what) {
		return new SQLFeatureNotSupportedException(what + " is not supported.");
	}

	@Override
	public void setAsciiStream(int i, InputStream x, int length) throws SQLException { throw unsupported("setAsciiStream"); }
	@Override
	public void setAsciiStream(int i, InputStream x, long length) throws SQLException { throw unsupported("setAsciiStream"); }
	@Override
	public void setAsciiStream(int i, InputStream x) throws SQLException { throw unsupported("setAsciiStream"); }
	@Override
	@Deprecated
	public void setUnicodeStream(int i, InputStream x, int length) throws SQLException { throw unsupported("setUnicodeStream"); }
	@Override
	public void setBinaryStream(int i, InputStream x, int length) throws SQLException { throw unsupported("setBinaryStream"); }
	@Override
	public void setBinaryStream(int i, InputStream x, long length) throws SQLException { throw unsupported("setBinaryStream"); }
	@Override
	public void setBinaryStream(int i, InputStream x) throws SQLException { throw unsupported("setBinaryStream"); }
	@Override
	public void setCharacterStream(int i, Reader x, int length) throws SQLException { throw unsupported("setCharacterStream"); }
	@Override
	public void setCharacterStream(int i, Reader x, long length) throws SQLException { throw unsupported("setCharacterStream"); }
	@Override
	public void setCharacterStream(int i, Reader x) throws SQLException { throw unsupported("setCharacterStream"); }
	@Override
	public void setNCharacterStream(int i, Reader x, long length) throws SQLException { throw unsupported("setNCharacterStream"); }
	@Override
	public void setNCharacterStream(int i, Reader x) throws SQLException { throw unsupported("setNCharacterStream"); }
	@Override
	public void setRef(int i, Ref x) throws SQLException { throw unsupported("setRef"); }
	@Override
	public void setBlob(int i, Blob x) throws SQLException { throw unsupported("setBlob"); }
	@Override
	public void setBlob(int i, InputStream x, long length) throws SQLException { throw unsupported("setBlob"); }
	@Override
	public void setBlob(int i, InputStream x) throws SQLException { throw unsupported("setBlob"); }
	@Override
	public void setClob(int i, Clob x) throws SQLException { throw unsupported("setClob"); }
	@Override
	public void setClob(int i, Reader x, long length) throws SQLException { throw unsupported("setClob"); }
	@Override
	public void setClob(int i, Reader x) throws SQLException { throw unsupported("setClob"); }
	@Override
	public void setNClob(int i, NClob x) throws SQLException { throw unsupported("setNClob"); }
	@Override
	public void setNClob(int i, Reader x, long length) throws SQLException { throw unsupported("setNClob"); }
	@Override
	public void setNClob(int i, Reader x) throws SQLException { throw unsupported("setNClob"); }
	@Override
	public void setArray(int i, Array x) throws SQLException { throw unsupported("setArray"); }
	@Override
	public void setRowId(int i, RowId x) throws SQLException { throw unsupported("setRowId"); }
	@Override
	public void setSQLXML(int i, SQLXML x) throws SQLException { throw unsupported("setSQLXML"); }
	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported("getParameterMetaData"); }
	@Override
	public void cancel() throws SQLException { throw unsupported("cancel"); }

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return resultSet == null ? null : resultSet.getMetaData();
	}

	@Override
	public ResultSet getResultSet() {
		return resultSet;
	}

	@Override
	public int getUpdateCount() {
		return updateCount;
	}

	@Override
	public boolean getMoreResults() {
		resultSet = null;
		updateCount = -1;
		return false;
	}

	@Override
	public boolean getMoreResults(int current) {
		return getMoreResults();
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		return toResultSet(new MemoryCursor(new String[] {"Id"}, new int[] {java.sql.Types.VARCHAR}, new ArrayList<>()), 0, this);
	}

	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { return executeUpdate(sql); }
	@Override
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { return executeUpdate(sql); }
	@Override
	public int executeUpdate(String sql, String[] columnNames) throws SQLException { return executeUpdate(sql); }
	@Override
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { return execute(sql); }
	@Override
	public boolean execute(String sql, int[] columnIndexes) throws SQLException { return execute(sql); }
	@Override
	public boolean execute(String sql, String[] columnNames) throws SQLException { return execute(sql); }

	@Override
	public void close() {
		closed = true;
		resultSet = null;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public Connection getConnection() {
		return connection;
	}

	@Override
	public int getMaxFieldSize() { return 0; }
	@Override
	public void setMaxFieldSize(int max) {}
	@Override
	public int getMaxRows() { return maxRows; }
	@Override
	public void setMaxRows(int max) { maxRows = max; }
	@Override
	public void setEscapeProcessing(boolean enable) {}
	@Override
	public int getQueryTimeout() { return queryTimeout; }
	@Override
	public void setQueryTimeout(int seconds) { queryTimeout = seconds; }
	@Override
	public SQLWarning getWarnings() { return null; }
	@Override
	public void clearWarnings() {}
	@Override
	public void setCursorName(String name) {}
	@Override
	public void setFetchDirection(int direction) {}
	@Override
	public int getFetchDirection() { return ResultSet.FETCH_FORWARD; }
	@Override
	public void setFetchSize(int rows) { fetchSize = rows; }
	@Override
	public int getFetchSize() { return fetchSize; }
	@Override
	public int getResultSetConcurrency() { return ResultSet.CONCUR_READ_ONLY; }
	@Override
	public int getResultSetType() { return ResultSet.TYPE_SCROLL_INSENSITIVE; }
	@Override
	public int getResultSetHoldability() { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	@Override
	public void setPoolable(boolean poolable) {}
	@Override
	public boolean isPoolable() { return false; }
	@Override
	public void closeOnCompletion() { closeOnCompletion = true; }
	@Override
	public boolean isCloseOnCompletion() { return closeOnCompletion; }

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("Not a wrapper for " + iface.getName());
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
