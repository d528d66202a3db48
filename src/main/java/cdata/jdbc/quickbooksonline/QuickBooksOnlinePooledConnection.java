package cdata.jdbc.quickbooksonline;

import BelviLin.PooledConnectionWrapper;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/** A physical connection a pool hands out as logical connections (PooledConnectionWrapper), which report back through signal. */
public class QuickBooksOnlinePooledConnection implements PooledConnection {
	private final Connection physical;
	private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<>();
	private final List<StatementEventListener> statementListeners = new CopyOnWriteArrayList<>();

	public QuickBooksOnlinePooledConnection(Connection physical) {
		this.physical = physical;
	}

	@Override
	public Connection getConnection() throws SQLException {
		if (physical.isClosed()) {
			throw new SQLException("The pooled connection is closed.");
		}
		return new PooledConnectionWrapper(physical, this);
	}

	@Override
	public void close() throws SQLException {
		physical.close();
	}

	/** 1: the logical connection was closed (connectionClosed); 2: it failed with the error (connectionErrorOccurred). */
	public void signal(int event, Exception error) {
		ConnectionEvent e = new ConnectionEvent(this, error == null ? null : QuickBooksOnlineConnection.error(error));
		for (ConnectionEventListener listener : listeners) {
			if (event == 1) {
				listener.connectionClosed(e);
			} else if (event == 2) {
				listener.connectionErrorOccurred(e);
			}
		}
	}

	@Override
	public void addConnectionEventListener(ConnectionEventListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeConnectionEventListener(ConnectionEventListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void addStatementEventListener(StatementEventListener listener) {
		statementListeners.add(listener);
	}

	@Override
	public void removeStatementEventListener(StatementEventListener listener) {
		statementListeners.remove(listener);
	}
}
