package BelviLin;

import static org.junit.jupiter.api.Assertions.*;

import as2.As2Receiver;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SmimeSessionTest {
	static As2Receiver receiver;
	static final String EDI = "ISA*00*          *00*          *ZZ*SENDERID       *ZZ*PARTNERID      *261210*2315*U*00401*000000001*0*P*>~";

	@BeforeAll
	static void start() throws Exception {
		receiver = new As2Receiver("PARTNER");
	}

	@AfterAll
	static void stop() {
		receiver.close();
	}

	static class Recorder implements EngineListener {
		final List<String> events = new ArrayList<>();
		public void onValueChanged(String tag, int value, String stringValue) { events.add(tag + ":" + value + ":" + stringValue); }
		public void onRequest(String request, String value, boolean flag, long source, String detail) {}
		public void onProgress(int value) {}
		public void onError(int command, String text) { events.add("error:" + text); }
		public void onData(String tag, byte[] ticket) { events.add("data:" + tag); }
		public void onWarning(int command, String text) {}
		public void onCertificateCheck(byte[] response, String name, String detail, String varData, boolean[] resultArray) {}
		public void onLog(String message) {}
		public void onStateChanged(int state) {}
		public void onMessage(int message, long wparam, int lparam, byte[] data) {}
	}

	private static SmimeSessionWrapper sender(Recorder rec, String to) {
		SmimeSessionWrapper s = new SmimeSessionWrapper(rec);
		s.sendSimpleCommand("Url=" + receiver.url());
		s.sendSimpleCommand("SenderId=SENDER");
		s.sendSimpleCommand("RecipientId=" + to);
		s.sendSimpleCommand("Data=" + EDI);
		return s;
	}

	@Test
	void postGetsProcessedMdnAndReceiverHasPayload() {
		Recorder rec = new Recorder();
		SmimeSessionWrapper s = sender(rec, "PARTNER");
		s.sendSimpleCommand("Post");
		assertArrayEquals(EDI.getBytes(StandardCharsets.UTF_8), receiver.payload);
		assertEquals("SENDER", receiver.from);
		assertEquals(s.queryValue("MessageId"), receiver.messageId);
		assertEquals("automatic-action/MDN-sent-automatically; processed", s.queryValue("MdnDisposition"));
		assertTrue(s.queryValue("ReceivedContentMic").endsWith(", sha-256"));
		assertTrue(rec.events.contains("data:MDN"));
		assertTrue(rec.events.contains("Disposition:0:automatic-action/MDN-sent-automatically; processed"));
	}

	@Test
	void wrongRecipientGivesFailedMdn() {
		Recorder rec = new Recorder();
		SmimeSessionWrapper s = sender(rec, "SOMEONE-ELSE");
		EngineRuntimeException e = assertThrows(EngineRuntimeException.class, () -> s.sendExtendedCommand(1, EDI, "m-42@SENDER", ""));
		assertTrue(e.getCause().getMessage().contains("unknown-trading-partnership"));
		assertTrue(rec.events.contains("Disposition:1:automatic-action/MDN-sent-automatically; processed/error: unknown-trading-partnership"));
		assertTrue(rec.events.stream().anyMatch(x -> x.startsWith("error:MDN: processed/error")));
	}

	@Test
	void signingIsRefusedNotSentPlain() {
		SmimeSessionWrapper s = sender(new Recorder(), "PARTNER");
		s.sendSimpleCommand("SigningCertificate=signer.pfx");
		EngineRuntimeException e = assertThrows(EngineRuntimeException.class, () -> s.sendSimpleCommand("Post"));
		assertTrue(e.getCause().getMessage().contains("not supported"));
	}
}
