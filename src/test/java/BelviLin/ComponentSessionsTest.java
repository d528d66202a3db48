package BelviLin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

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
}
