package BelviLin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import qbo.QboStandIn;

class ComponentSessionsTest {
	@Test
	void settingsRoundTripThroughTheWrapper() {
		SqlSessionWrapper session = new SqlSessionWrapper();
		assertEquals("2048", session.getProperty("PacketSize"));
		session.setPacketSize(4096);
		assertEquals("4096", session.getProperty("packetsize"));
		assertEquals("", session.getProperty("Database=sales"));
		assertEquals("sales", session.getProperty("Database"));
		assertEquals("NONE", session.getGenerationMode());
		session.setMaxFieldSize(2);
		assertEquals("EXPLICIT", session.getGenerationMode());
	}

	@Test
	void wrapperForwardsAnEventToItsListener() {
		List<Object[]> calls = new ArrayList<>();
		SessionEventListener listener = (SessionEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SessionEventListener.class }, (proxy, method, args) -> {
					calls.add(new Object[] { method.getName(), args[0], args[1] });
					return null;
				});
		new DefaultSettings(listener).onLogMessage("INFO", "connected");
		assertEquals(1, calls.size());
		assertArrayEquals(new Object[] { "onLogMessage", "INFO", "connected" }, calls.get(0));
	}

	@Test
	void qboConnectionQueriesTheStandIn() {
		QboStandIn qbo = QboStandIn.start(0);
		try {
			List<Object[]> calls = new ArrayList<>();
			QboConnection connection = new QboConnection((ConnectionEventHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ConnectionEventHandler.class }, (proxy, method, args) -> calls.add(new Object[] { method.getName(), args[args.length - 1] })));
			connection.getProperty("Server=http://127.0.0.1:" + qbo.port() + "/v3/company/123");
			assertThrows(EngineRuntimeException.class, () -> connection.sendRequest(0, "query?query=select%20*%20from%20Customer", "", ""));
			assertTrue(calls.stream().anyMatch(c -> c[0].equals("onError")));

			connection.getProperty("AccessToken=test-token");
			connection.sendRequest(0, "query?query=select%20*%20from%20Customer", "", "");
			assertEquals("select * from Customer", qbo.queries.get(qbo.queries.size() - 1));
			Object[] json = calls.stream().filter(c -> c[0].equals("onJson")).findFirst().orElseThrow();
			assertTrue(((String) json[1]).contains("Amy's Bird Sanctuary"), (String) json[1]);
		} finally {
			qbo.stop();
		}
	}
}
