package cdata.jdbc.quickbooksonline;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/** Hands out pooled connections to the URL (jdbc:quickbooksonline:...); user and password, when given, are the User and Password properties. */
public class QuickBooksOnlineDataSource implements ConnectionPoolDataSource {
	private String url = QuickBooksOnlineDriver.PREFIX;
	private PrintWriter logWriter;
	private int loginTimeout;

	public QuickBooksOnlineDataSource() {
	}

	public QuickBooksOnlineDataSource(String url) {
		this.url = url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}

	@Override
	public PooledConnection getPooledConnection() throws SQLException {
		return new QuickBooksOnlinePooledConnection(new QuickBooksOnlineDriver().connect(url, new Properties()));
	}

	@Override
	public PooledConnection getPooledConnection(String user, String password) throws SQLException {
		Properties info = new Properties();
		info.setProperty("User", user);
		info.setProperty("Password", password);
		return new QuickBooksOnlinePooledConnection(new QuickBooksOnlineDriver().connect(url, info));
	}

	@Override
	public PrintWriter getLogWriter() {
		return logWriter;
	}

	@Override
	public void setLogWriter(PrintWriter out) {
		logWriter = out;
	}

	@Override
	public void setLoginTimeout(int seconds) {
		loginTimeout = seconds;
	}

	@Override
	public int getLoginTimeout() {
		return loginTimeout;
	}

	@Override
	public Logger getParentLogger() {
		return Logger.getLogger("BelviLin");
	}
}
