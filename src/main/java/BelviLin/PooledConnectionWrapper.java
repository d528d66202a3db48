/*
 * Wraps a driver Connection and forwards each JDBC call to it, reporting outcomes to a pooled
 * connection through signal. close does not close the driver connection; it marks the wrapper
 * closed and sends code 1. Most forwarding methods catch any exception, send it with code 2 and
 * return a default of null, false or 0 instead of throwing, while setSchema, getSchema, abort,
 * setNetworkTimeout and getNetworkTimeout let exceptions reach the caller.
 */
package BelviLin;

import cdata.jdbc.quickbooksonline.QuickBooksOnlinePooledConnection;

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
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
* Wrapper class for creating pooled connections.
* This class wraps a driver connection object and propagates failure events to a pooledconnection object.
*/
public class PooledConnectionWrapper implements Connection {
    /**
     * Target of every forwarded call; it may be null, in which case isClosed answers true and each
     * forwarded call throws NullPointerException, which the catching methods signal.
     */
    private Connection connection;
    /**
     * Receives signal(1, null) from close and signal(2, ex) from each caught failure; it is never
     * null-checked.
     */
    private QuickBooksOnlinePooledConnection pooledConnection;
    /**
     * Written only by close and read only by isClosed; the forwarding methods do not consult it.
     */
    private boolean closed;

    /**
     * Starts open; neither argument is validated here.
     */
    public PooledConnectionWrapper(Connection connection, QuickBooksOnlinePooledConnection pooledConnection) {
        this.connection = connection;
        this.pooledConnection = pooledConnection;
        this.closed = false;
    }

    @Override
    public void close() throws SQLException{
        // Set before signalling, so isClosed already returns true while signal runs.
        closed = true;
        // Code 1 carries no exception, and the driver connection is left open.
        pooledConnection.signal(1, null);
    }

    @Override
    public boolean isClosed() throws SQLException {
        // True if close was called, no connection is wrapped, or the driver reports closed; an
        // SQLException from that last check is not caught.
        return closed || connection == null || connection.isClosed();
    }

    @Override
    public Statement createStatement() throws SQLException {
        // Any exception, checked or unchecked, is caught here; it is passed to signal with code 2
        // and not rethrown.
        try {
            return connection.createStatement();
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            // Callers get null instead of an exception, so a failed create can only be detected by
            // a null check.
            return null;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException{
        try {
            // Same pattern as createStatement: the driver's statement on success, null after
            // signalling on failure.
            return connection.prepareStatement(sql);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException{
        try {
            // prepareCall failures are treated like statement failures: signal code 2, then null.
            return connection.prepareCall(sql);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public String nativeSQL(String sql) throws SQLException{
        try {
            // On failure null is returned, not the input SQL.
            return connection.nativeSQL(sql);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException{
        try {
            // Setters swallow the failure after signalling, so the caller cannot tell the mode was
            // left unchanged.
            connection.setAutoCommit(autoCommit);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
        }
    }

    @Override
    public boolean getAutoCommit() throws SQLException{
        try {
            // A failure reads as false, indistinguishable from auto-commit really being off.
            return connection.getAutoCommit();
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return false;
        }
    }

    @Override
    public void commit() throws SQLException{
        try {
            // After a failed commit this returns normally; only the pooled connection receives the
            // exception.
            connection.commit();
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
        }
    }

    @Override
    public void rollback() throws SQLException{
        try {
            // A failed rollback likewise returns normally once signalled.
            connection.rollback();
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
        }
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException{
        try {
            // null on failure, so metadata users must check for it.
            return connection.getMetaData();
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }

    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException{
        try {
            // Signalled and swallowed; the read-only mode may stay unchanged without the caller
            // knowing.
            connection.setReadOnly(readOnly);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
        }
    }

    @Override
    public boolean isReadOnly() throws SQLException{
        try {
            // false on failure, the same answer as a writable connection.
            return connection.isReadOnly();
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return false;
        }
    }

    @Override
    public void setCatalog(String catalog) throws SQLException{
        try {
            // A rejected catalog is signalled and ignored.
            connection.setCatalog(catalog);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
        }
    }

    @Override
    public String getCatalog() throws SQLException{
        try {
            // null on failure, which JDBC also uses for a connection without a catalog.
            return connection.getCatalog();
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException{
        try {
            // An unsupported isolation level is signalled and ignored rather than reported to the
            // caller.
            connection.setTransactionIsolation(level);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
        }
    }

    @Override
    public int getTransactionIsolation() throws SQLException{
        try {
            // 0 on failure, the value of Connection.TRANSACTION_NONE.
            return connection.getTransactionIsolation();
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return 0;
        }
    }

    @Override
    public SQLWarning getWarnings() throws SQLException{
        try {
            // null on failure, which JDBC also returns when there are no warnings.
            return connection.getWarnings();
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public void clearWarnings() throws SQLException{
        try {
            connection.clearWarnings();
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
        }
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException{
        try {
            // The overloads taking result set type, concurrency or holdability follow the same
            // catch, signal and return-null pattern.
            return connection.createStatement(resultSetType, resultSetConcurrency);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException{
        try {
            return connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return connection.prepareCall(sql, resultSetType, resultSetConcurrency);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException{
        // null on failure rather than an empty map.
        try {
            return connection.getTypeMap();
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException{
        try {
            // A rejected type map is signalled and ignored.
            connection.setTypeMap(map);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
        }
    }

    @Override
    public void setHoldability(int holdability) throws SQLException{
        try {
            // Same swallow-after-signal behaviour as the other setters.
            connection.setHoldability(holdability);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
        }
    }

    @Override
    public int getHoldability() throws SQLException{
        try {
            // 0 on failure, which is neither ResultSet.HOLD_CURSORS_OVER_COMMIT (1) nor
            // CLOSE_CURSORS_AT_COMMIT (2).
            return connection.getHoldability();
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return 0;
        }
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        try {
            // null on failure, so the caller has no savepoint to pass to a later rollback.
            return connection.setSavepoint();
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        try {
            return connection.setSavepoint(name);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        try {
            // A failed rollback to the savepoint returns normally after signalling.
            connection.rollback(savepoint);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
        }
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException{
        try {
            // Release failures are signalled and not rethrown.
            connection.releaseSavepoint(savepoint);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
        }
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException{
        try {
            // A driver that rejects the generated-keys request yields null here after the signal.
            return connection.prepareStatement(sql, autoGeneratedKeys);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException{
        try {
            return connection.prepareStatement(sql, columnIndexes);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException{
        try {
            return connection.prepareStatement(sql, columnNames);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public Clob createClob() throws SQLException{
        try {
            // The create methods for LOBs and SQLXML return null after signalling when the driver
            // fails.
            return connection.createClob();
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public Blob createBlob() throws SQLException{
        try {
            return connection.createBlob();
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public NClob createNClob() throws SQLException{
        try {
            return connection.createNClob();
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public SQLXML createSQLXML() throws SQLException{
        try {
            return connection.createSQLXML();
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public boolean isValid(int timeout) throws SQLException{
        try {
            // A failing check, including the SQLException JDBC specifies for a negative timeout,
            // is signalled and reported as false.
            return connection.isValid(timeout);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return false;
        }
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException{
        try {
            // The declared SQLClientInfoException never escapes, since the catch swallows it after
            // signalling.
            connection.setClientInfo(name, value);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
        }
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException{
        try {
            // The Properties overload behaves the same way.
            connection.setClientInfo(properties);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
        }
    }

    @Override
    public String getClientInfo(String name) throws SQLException{
        try {
            return connection.getClientInfo(name);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public Properties getClientInfo() throws SQLException{
        try {
            // null on failure rather than empty Properties.
            return connection.getClientInfo();
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException{
        try {
            // null on failure, so a rejected typeName reaches the caller only as a missing array.
            return connection.createArrayOf(typeName, elements);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException{
        try {
            return connection.createStruct(typeName, attributes);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException{
        try {
            // JDBC unwrap throws when iface is not wrapped; here that becomes a code 2 signal and
            // a null result.
            return connection.unwrap(iface);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return null;
        }
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException{
        try {
            // false on failure, the same as a genuine negative.
            return connection.isWrapperFor(iface);
        }catch(Exception ex){
            pooledConnection.signal(2, ex);
            return false;
        }
    }
    
    @Override
    public void setSchema(String schema) throws SQLException {
        // These last five forward without a try block, so exceptions reach the caller and nothing
        // is signalled.
        connection.setSchema(schema);
    }
    
    @Override
    public String getSchema() throws SQLException {
        return connection.getSchema();
    }
    
    @Override
    public void abort(Executor executor) throws SQLException {
        // Aborts the driver connection directly; closed stays false, though isClosed may still
        // report true through the driver.
        connection.abort(executor);
    }
    
    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        connection.setNetworkTimeout(executor, milliseconds);
    }
    
    @Override
    public int getNetworkTimeout() throws SQLException {
        // Passed through; exceptions here are not signalled.
        return connection.getNetworkTimeout();
    }
}
