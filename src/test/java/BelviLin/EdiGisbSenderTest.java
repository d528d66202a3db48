package BelviLin;

import static org.junit.jupiter.api.Assertions.*;

import gisb.GisbReceiver;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EdiGisbSenderTest {
	static GisbReceiver receiver;
	static final String EDI = "ISA*00*          *00*          *01*123456789      *01*987654321      *261210*2315*U*00401*000000001*0*P*>~";

	@BeforeAll
	static void start() throws Exception {
		receiver = new GisbReceiver("987654321");
	}

	@AfterAll
	static void stop() {
		receiver.close();
	}

	static class Recorder implements SenderListener {
		final List<String> events = new ArrayList<>();
		public void onConnected(int code, String description) { events.add("connected"); }
		public void onDisconnected(int code, String description) { events.add("disconnected"); }
		public void onError(int code, String description) { events.add("error:" + code + ":" + description); }
		public void onHeader(String field, String value) {}
		public void onData(String name, byte[] data) { events.add("data:" + name); }
		public void onServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {}
		public void onStatus(String message) { events.add("status:" + message); }
		public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data) {}
	}

	private static EdiGisbSender sender(Recorder rec, String to) {
		EdiGisbSender s = new EdiGisbSender(rec);
		s.config("Url=" + receiver.url());
		s.config("FromId=123456789");
		s.config("ToId=" + to);
		s.config("TransactionId=T42");
		s.config("EdiData=" + EDI);
		return s;
	}

	@Test
	void postSendsEdmFormAndReadsReceipt() {
		Recorder rec = new Recorder();
		EdiGisbSender s = sender(rec, "987654321");
		s.sendCommand("Post");
		assertEquals("123456789", receiver.field("from"));
		assertEquals("1.6", receiver.field("version"));
		assertEquals("gisb-acknowledgement-receipt", receiver.field("receipt-report-type"));
		assertEquals("X12", receiver.field("input-format"));
		assertEquals(EDI, receiver.field("input-data"));
		assertEquals("ok", s.config("request-status"));
		assertEquals("T42", s.config("trans-id"));
		assertEquals("987654321", s.config("server-id"));
		assertTrue(s.config("ReceiptData").contains("request-status=ok"));
		assertEquals(List.of("connected", "disconnected", "data:receipt", "status:Receipt ok, trans-id T42"), rec.events);
	}

	@Test
	void errorReceiptRaisesErrorEvent() {
		Recorder rec = new Recorder();
		EdiGisbSender s = sender(rec, "555");
		EngineRuntimeException e = assertThrows(EngineRuntimeException.class, () -> s.sendCommand("Post"));
		assertTrue(e.getCause().getMessage().contains("EEDM109"));
		assertTrue(rec.events.contains("error:" + GisbSenderEngine.ERR_RECEIPT + ":Receipt request-status error: EEDM109: unknown to 555"), rec.events.toString());
	}

	@Test
	void missingIdsAndPgpAreRefusedBeforeSending() {
		Recorder rec = new Recorder();
		EdiGisbSender s = sender(rec, "");
		assertThrows(EngineRuntimeException.class, () -> s.sendCommand("Post"));
		s.config("ToId=987654321");
		s.config("EncryptionEnabled=true");
		assertThrows(EngineRuntimeException.class, () -> s.sendCommand("Post"));
		assertEquals(2, rec.events.stream().filter(x -> x.startsWith("error:" + GisbSenderEngine.ERR_SETTING)).count());
		assertFalse(rec.events.contains("connected"));
	}

	@Test
	void resetClearsMessage() {
		EdiGisbSender s = sender(new Recorder(), "987654321");
		s.sendCommand(0, "Reset", null, null);
		assertEquals("", s.config("EdiData"));
		assertEquals("", s.config("TransactionId"));
	}
}
