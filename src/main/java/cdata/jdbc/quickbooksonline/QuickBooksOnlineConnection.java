package cdata.jdbc.quickbooksonline;

import BelviLin.ApiConnection;
import BelviLin.ConnectorSetup;
import BelviLin.ErrorInfo;
import BelviLin.RequestPipeline;
import BelviLin.RequestType;
import BelviLin.ResultCursor;
import BelviLin.SqlExceptionFactory;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/** A connection: its properties and the engine's request pipelines; there are no transactions (every statement applies at once). */
public class QuickBooksOnlineConnection implements Connection {
	final String url;
	final ApiConnection api;
	private final RequestPipeline standard, extended;
	private final Properties clientInfo = new Properties();
	private Map<String, Class<?>> typeMap = new HashMap<>();
	private boolean closed, readOnly;

	QuickBooksOnlineConnection(String url, Map<String, String> properties) {
		this.url = url;
		this.api = new ApiConnection(properties);
		this.standard = ConnectorSetup.createPipeline(api, RequestType.STANDARD);
		this.extended = ConnectorSetup.createPipeline(api, RequestType.EXTENDED);
	}

	/** Runs a statement on the engine; its errors come back as SQLExceptions with their message. */
	ResultCursor run(String sql, Object[] parameters) throws SQLException {
		checkOpen();
		try {
			return parameters == null ? standard.execute(sql) : extended.execute(sql, parameters);
		} catch (Exception | LinkageError e) {
			throw error(e);
		}
	}

	static SQLException error(Throwable e) {
		return e instanceof SQLException ? (SQLException) e : new SqlExceptionFactory().createException(new ErrorInfo(e));
	}

	private void checkOpen() throws SQLException {
		if (closed) {
			throw new SQLException("The connection is closed.");
		}
	}

	@Override
	public Statement createStatement() throws SQLException {
		checkOpen();
		return new QuickBooksOnlineStatement(this, null);
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		checkOpen();
		return new QuickBooksOnlineStatement(this, sql);
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		throw new SQLFeatureNotSupportedException("Use EXEC procedure @Name = value with a Statement or a PreparedStatement.");
	}

	@Override
	public String nativeSQL(String sql) {
		return sql;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) {
	}

	@Override
	public boolean getAutoCommit() {
		return true;
	}

	@Override
	public void commit() {
	}

	@Override
	public void rollback() {
	}

	@Override
	public void close() {
		closed = true;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		checkOpen();
		return QuickBooksOnlineMetaData.create(this);
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public void setCatalog(String catalog) {
	}

	@Override
	public String getCatalog() {
		return api.getCatalogName();
	}

	@Override
	public void setTransactionIsolation(int level) {
	}

	@Override
	public int getTransactionIsolation() {
		return TRANSACTION_NONE;
	}

	@Override
	public SQLWarning getWarnings() {
		return null;
	}

	@Override
	public void clearWarnings() {
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return createStatement();
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return prepareStatement(sql);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return prepareCall(sql);
	}

	@Override
	public Map<String, Class<?>> getTypeMap() {
		return typeMap;
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) {
		typeMap = map;
	}

	@Override
	public void setHoldability(int holdability) {
	}

	@Override
	public int getHoldability() {
		return java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		throw new SQLFeatureNotSupportedException("Transactions are not supported.");
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		return setSavepoint();
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		setSavepoint();
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		setSavepoint();
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return createStatement();
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return prepareStatement(sql);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return prepareCall(sql);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return prepareStatement(sql);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return prepareStatement(sql);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return prepareStatement(sql);
	}

	@Override
	public Clob createClob() throws SQLException {
		throw new SQLFeatureNotSupportedException("createClob");
	}

	@Override
	public Blob createBlob() throws SQLException {
		throw new SQLFeatureNotSupportedException("createBlob");
	}

	@Override
	public NClob createNClob() throws SQLException {
		throw new SQLFeatureNotSupportedException("createNClob");
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		throw new SQLFeatureNotSupportedException("createSQLXML");
	}

	@Override
	public boolean isValid(int timeout) {
		return !closed;
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		clientInfo.setProperty(name, value);
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		clientInfo.putAll(properties);
	}

	@Override
	public String getClientInfo(String name) {
		return clientInfo.getProperty(name);
	}

	@Override
	public Properties getClientInfo() {
		return clientInfo;
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new SQLFeatureNotSupportedException("createArrayOf");
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw new SQLFeatureNotSupportedException("createStruct");
	}

	@Override
	public void setSchema(String schema) {
	}

	@Override
	public String getSchema() {
		return api.getSchemaName();
	}

	@Override
	public void abort(Executor executor) {
		close();
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) {
	}

	@Override
	public int getNetworkTimeout() {
		return 0;
	}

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
