package BelviLin;

import static org.junit.jupiter.api.Assertions.*;

import as4.As4Receiver;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class As4MessageTest {
	private final List<String> events = new ArrayList<>();

	private As4MessageWrapper wrapper(String url, String to) {
		As4MessageWrapper w = new As4MessageWrapper(new As4Listener() {
			public void onError(int type, String data) { events.add("error " + type + " " + data); }
			public void onSignatureInfo(String signatureData, String signature) {}
			public void onPackageFile(String name, String file, String payload, String index) {}
			public void onPayloadData(String name, String status, String size, byte[] data) { events.add(status + " " + name + " " + size); }
			public void onReferenceCheck(String name, String[] refs, String payloads, boolean[] valid) {}
		});
		w.decryptValue("Url=" + url);
		w.decryptValue("FromId=sender-1");
		w.decryptValue("ToId=" + to);
		w.decryptValue("MessageId=m1@sender-1");
		w.decryptValue("Data=ISA*00*~hello AS4~IEA*1~");
		return w;
	}

	@Test
	void sendGetsReceiptAndReceiverKeepsPayload() throws Exception {
		try (As4Receiver receiver = new As4Receiver("partner-1")) {
			As4MessageWrapper w = wrapper(receiver.url(), "partner-1");
			String receiptId = w.decryptValue("Send");
			assertTrue(receiptId.endsWith("@receiver"));
			assertEquals("ISA*00*~hello AS4~IEA*1~", new String(receiver.payload, StandardCharsets.UTF_8));
			assertEquals("m1@sender-1", receiver.messageId);
			assertEquals(List.of("Receipt m1@sender-1 24"), events);
			assertEquals(receiptId, w.decryptValue("ReceiptMessageId"));
		}
	}

	@Test
	void unknownPartyGivesEbmsError() throws Exception {
		try (As4Receiver receiver = new As4Receiver("partner-1")) {
			As4MessageWrapper w = wrapper(receiver.url(), "nobody");
			EngineRuntimeException e = assertThrows(EngineRuntimeException.class, () -> w.decryptValue("Send"));
			assertTrue(e.getCause().getMessage().startsWith("EBMS:0003"));
			assertEquals(1, events.size());
			assertTrue(events.get(0).startsWith("error 3 EBMS:0003 ValueInconsistent"));
			assertNull(receiver.payload);
		}
	}

	@Test
	void signingIsRefused() {
		As4MessageWrapper w = wrapper("http://127.0.0.1:1/as4", "partner-1");
		w.decryptValue("SigningCertificate=cert.pfx");
		assertTrue(assertThrows(EngineRuntimeException.class, () -> w.decryptValue("Send")).getCause().getMessage().contains("not supported"));
	}
}
