package BelviLin;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.quickbooksonline.QuickBooksOnlineDataSource;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JdbcDriverTest {
	static qbo.QboStandIn server;
	static String url;

	@BeforeAll
	static void start() {
		server = qbo.QboStandIn.start(0);
		url = "jdbc:quickbooksonline:OAuthAccessToken=test-token;CompanyId=123;CustomBaseURL=http://127.0.0.1:" + server.port();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	private static List<String> column(ResultSet rs, String name) throws SQLException {
		List<String> values = new ArrayList<>();
		while (rs.next()) {
			values.add(rs.getString(name));
		}
		return values;
	}

	@Test
	void sysTablesListTheTables() throws SQLException {
		try (Connection c = DriverManager.getConnection(url)) {
			List<String> tables = column(c.createStatement().executeQuery("SELECT * FROM sys_tables"), "TableName");
			assertTrue(tables.contains("Customers") && tables.contains("Invoices"), tables.toString());
			assertTrue(column(c.getMetaData().getTables(null, null, "Cust%", null), "TABLE_NAME").contains("Customers"));
		}
	}

	@Test
	void reportViewReadsTheSchemaItCreated(@org.junit.jupiter.api.io.TempDir java.nio.file.Path location) throws SQLException {
		try (Connection c = DriverManager.getConnection(url + ";Location=" + location); Statement s = c.createStatement()) {
			s.execute("EXEC CreateReportSchema @ReportType='BalanceSheet', @ReportName='MyBalanceSheet'");
			List<String> rows = new ArrayList<>();
			ResultSet rs = s.executeQuery("SELECT Account, Total, RowType FROM MyBalanceSheet");
			while (rs.next()) {
				rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3));
			}
			assertTrue(rows.contains("Checking|1326.00|Data"), rows.toString());
		}
	}

	@Test
	void selectEvaluatesWhereOrderLimitAndFunctions() throws SQLException {
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
			ResultSet rs = s.executeQuery("SELECT Id, DisplayName FROM Customers WHERE DisplayName LIKE 'A%' ORDER BY DisplayName LIMIT 2");
			assertEquals(List.of("Amy's Bird Sanctuary"), column(rs, "DisplayName"));
			rs = s.executeQuery("SELECT DisplayName FROM Customers ORDER BY DisplayName LIMIT 1 OFFSET 1");
			assertEquals(List.of("Bill's Windsurf Shop"), column(rs, "DisplayName"));
			rs = s.executeQuery("SELECT COUNT(*) FROM Invoices");
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
			rs = s.executeQuery("SELECT SQRT(16), LEN('abc'), RIGHT('abc',2), YEAR('2024-03-05')");
			assertTrue(rs.next());
			assertEquals(4.0, rs.getDouble(1));
			assertEquals(3, rs.getInt(2));
			assertEquals("bc", rs.getString(3));
			assertEquals(2024, rs.getInt(4));
		}
	}

	@Test
	void joinsAndUnionsAreEvaluatedByTheEngine() throws SQLException {
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
			ResultSet rs = s.executeQuery("SELECT c.Id, v.Id, v.DisplayName FROM Customers c FULL JOIN Vendors v ON c.DisplayName = v.DisplayName");
			List<String> rows = new ArrayList<>();
			while (rs.next()) {
				rows.add(rs.getString(1) + "/" + rs.getString(2) + "/" + rs.getString(3));
			}
			assertEquals(List.of("1/null/null", "2/null/null", "null/1/Books by Bessie", "null/2/Hicks Hardware"), rows);
			assertEquals(List.of("Bill's Windsurf Shop"), column(s.executeQuery("SELECT c.DisplayName FROM Customers c LEFT JOIN Invoices i"
					+ " ON c.Id = i.CustomerRef AND i.TotalAmt > 400 WHERE i.Id IS NULL"), "DisplayName"));
			assertEquals(List.of("Hicks Hardware", "Books by Bessie", "Bill's Windsurf Shop", "Amy's Bird Sanctuary"), column(s.executeQuery(
					"SELECT DisplayName FROM Customers UNION SELECT DisplayName FROM Vendors UNION SELECT DisplayName FROM Customers ORDER BY 1 DESC"), "DisplayName"));
			assertEquals(4, column(s.executeQuery("SELECT Id FROM Customers UNION ALL SELECT Id FROM Vendors"), "Id").size());
			assertTrue(assertThrows(SQLException.class, () -> s.executeQuery("SELECT Id FROM Customers EXCEPT SELECT Id FROM Vendors")).getMessage().contains("EXCEPT"));
		}
	}

	@Test
	void countAndOrListsReachTheSourceAsOneQuery() throws SQLException {
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
			server.queries.clear();
			ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM Invoices");
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
			assertEquals(List.of("Bill's Windsurf Shop"), column(s.executeQuery("SELECT DisplayName FROM Customers WHERE DisplayName = 'A' OR DisplayName = 'Bill''s Windsurf Shop'"), "DisplayName"));
			assertEquals(2, server.queries.size(), server.queries.toString());
			assertTrue(server.queries.get(0).startsWith("SELECT COUNT(*) FROM Invoice"), server.queries.get(0));
			assertTrue(server.queries.get(1).contains("WHERE DisplayName IN ('A','Bill\\'s Windsurf Shop')"), server.queries.get(1));
		}
	}

	@Test
	void insertUpdateDeleteRoundTrip() throws SQLException {
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
			assertEquals(1, s.executeUpdate("INSERT INTO Customers (DisplayName) VALUES ('Zed')"));
			PreparedStatement p = c.prepareStatement("UPDATE Customers SET CompanyName = ? WHERE DisplayName = ?");
			p.setString(1, "Zed Co");
			p.setString(2, "Zed");
			assertEquals(1, p.executeUpdate());
			assertEquals(List.of("Zed Co"), column(s.executeQuery("SELECT CompanyName FROM Customers WHERE DisplayName = 'Zed'"), "CompanyName"));
			SQLException e = assertThrows(SQLException.class, () -> s.executeUpdate("DELETE FROM Customers WHERE DisplayName = 'Zed'"));
			assertTrue(e.getMessage().contains("set the 'Active' column to false"), e.getMessage());
			assertEquals(1, s.executeUpdate("UPDATE Customers SET Active = false WHERE DisplayName = 'Zed'"));
			assertEquals(List.of(), column(s.executeQuery("SELECT Id FROM Customers WHERE DisplayName = 'Zed'"), "Id"));
		}
	}

	@Test
	void misspeltTableIsAClearError() throws SQLException {
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
			SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM Customerz"));
			assertTrue(e.getMessage().contains("Customerz") && e.getMessage().contains("does not exist"), e.getMessage());
			assertTrue(s.executeQuery("SELECT LEN('ok')").next());
		}
	}

	@Test
	void pooledConnectionFiresItsListenerOnClose() throws SQLException {
		PooledConnection pooled = new QuickBooksOnlineDataSource(url).getPooledConnection();
		List<String> events = new ArrayList<>();
		pooled.addConnectionEventListener(new ConnectionEventListener() {
			@Override
			public void connectionClosed(ConnectionEvent event) {
				events.add("closed");
			}

			@Override
			public void connectionErrorOccurred(ConnectionEvent event) {
				events.add("error");
			}
		});
		Connection logical = pooled.getConnection();
		logical.close();
		assertTrue(logical.isClosed());
		assertEquals(List.of("closed"), events);
		pooled.close();
	}
}
