package BelviLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;
import java.util.Properties;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MySqlServerTest {
	private MySqlServer server;
	private qbo.QboStandIn standIn;
	private Socket socket;
	private DataInputStream in;

	/** Behind the licence check: the objects the daemon's start creates after it, with a database on the QuickBooks stand-in. */
	@BeforeEach
	void startServer() throws Exception {
		standIn = qbo.QboStandIn.start(0);
		Properties settings = new Properties();
		settings.setProperty("ListeningPort", "0");
		settings.setProperty("User.test", "secret");
		settings.setProperty("Database.QuickBooksOnline", "OAuthAccessToken=test-token;CompanyId=123;CustomBaseURL=http://127.0.0.1:" + standIn.port());
		server = new MySqlServer();
		RemotingServiceBase.configure(server, settings);
		server.start();
	}

	@AfterEach
	void stopServer() throws Exception {
		if (socket != null) {
			socket.close();
		}
		server.stop();
		standIn.stop();
	}

	@Test
	void textQueriesRunOnTheEngine() throws Exception {
		try (Connection c = connect(false); Statement s = c.createStatement()) {
			ResultSet r = s.executeQuery("SELECT Id, DisplayName FROM Customers LIMIT 3");
			assertTrue(r.next());
			assertEquals("Amy's Bird Sanctuary", r.getString("DisplayName"));
			List<String> names = new ArrayList<>();
			for (r = s.executeQuery("SHOW DATABASES"); r.next();) {
				names.add(r.getString(1));
			}
			assertEquals(List.of("INFORMATION_SCHEMA", "mysql", "QuickBooksOnline"), names);
			assertEquals(1, s.executeUpdate("INSERT INTO Customers (DisplayName) VALUES ('Zed Ltd')"));
		}
	}

	/** QuickBooks has no DDL: ALTER TABLE reaches the engine through AlterTableStatement and its error comes back. */
	@Test
	void alterTableGivesTheEngineError() throws Exception {
		try (Connection c = connect(false); Statement s = c.createStatement()) {
			SQLException x = assertThrows(SQLException.class, () -> s.executeUpdate("ALTER TABLE Customers ADD Foo VARCHAR(20)"));
			assertEquals(1105, x.getErrorCode());
			assertTrue(x.getMessage().endsWith("The statement is not supported: ALTER TABLE Customers ADD Foo VARCHAR(20)"), x.getMessage());
		}
	}

	@Test
	void serverPreparedSelectReturnsTheRow() throws Exception {
		try (Connection c = connect(true); PreparedStatement p = c.prepareStatement("SELECT Id, DisplayName FROM Customers WHERE Id = ?")) {
			p.setString(1, "2");
			ResultSet r = p.executeQuery();
			assertTrue(r.next());
			assertEquals("Bill's Windsurf Shop", r.getString(2));
			assertFalse(r.next());
		}
	}

	private Connection connect(boolean serverPrepare) throws Exception {
		return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + server.getListeningPort()
				+ "/QuickBooksOnline?user=test&password=secret&sslMode=disable&useServerPrepStmts=" + serverPrepare);
	}

	@Test
	void correctPasswordGivesOkAndPingToo() throws Exception {
		assertEquals(0, login("test", "secret", null));
		send(0, new byte[] { 14 });
		assertEquals(0, status(read()));
	}

	@Test
	void wrongPasswordGives1045() throws Exception {
		assertEquals(1045, login("test", "wrong", null));
	}

	@Test
	void unknownDatabaseGives1049() throws Exception {
		assertEquals(1049, login("test", "secret", "nosuch"));
	}

	@Test
	void startWithoutLicenceStopsAndOpensNoPort() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Path settings = Files.createTempFile("remoting", ".conf");
		Files.writeString(settings, "ListeningPort=" + port + "\nUser.test=secret\n");
		assertNull(RemotingServiceBase.launch(new String[] { settings.toString() }));
		assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port).close());
	}

	/** Handshake with mysql_native_password; the status of the server's answer. */
	private int login(String user, String password, String database) throws Exception {
		socket = new Socket("127.0.0.1", server.getListeningPort());
		in = new DataInputStream(socket.getInputStream());
		byte[] greeting = read();
		int v = 1;
		while (greeting[v] != 0) {
			v++;
		}
		byte[] scramble = new byte[20];
		System.arraycopy(greeting, v + 5, scramble, 0, 8);
		System.arraycopy(greeting, v + 32, scramble, 8, 12);
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		int caps = 0x200 | 0x8000 | 0x80000 | (database != null ? 0x8 : 0);
		p.write(new byte[] { (byte) caps, (byte) (caps >> 8), (byte) (caps >> 16), 0, 0, 0, 0, 1, 45 });
		p.write(new byte[23]);
		p.write((user + "\0").getBytes(StandardCharsets.UTF_8));
		byte[] token = token(scramble, password);
		p.write(token.length);
		p.write(token);
		if (database != null) {
			p.write((database + "\0").getBytes(StandardCharsets.UTF_8));
		}
		p.write("mysql_native_password\0".getBytes(StandardCharsets.UTF_8));
		send(1, p.toByteArray());
		return status(read());
	}

	private static byte[] token(byte[] scramble, String password) throws Exception {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		byte[] hash = sha1.digest(password.getBytes(StandardCharsets.UTF_8));
		byte[] twice = sha1.digest(hash);
		sha1.update(scramble);
		byte[] mask = sha1.digest(twice);
		for (int i = 0; i < 20; i++) {
			hash[i] ^= mask[i];
		}
		return hash;
	}

	/** 0 for OK, the error code for ERR. */
	private static int status(byte[] payload) {
		return payload[0] == 0 ? 0 : (payload[1] & 0xff) | (payload[2] & 0xff) << 8;
	}

	private void send(int sequence, byte[] payload) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write(new byte[] { (byte) payload.length, (byte) (payload.length >> 8), (byte) (payload.length >> 16), (byte) sequence });
		out.write(payload);
		out.flush();
	}

	private byte[] read() throws IOException {
		byte[] header = new byte[4];
		in.readFully(header);
		byte[] payload = new byte[(header[0] & 0xff) | (header[1] & 0xff) << 8 | (header[2] & 0xff) << 16];
		in.readFully(payload);
		return payload;
	}
}
