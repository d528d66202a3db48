package BelviLin;

import static org.junit.jupiter.api.Assertions.*;

import as2.As2Receiver;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SmimeSessionTest {
	static As2Receiver receiver;
	static As2Receiver partner;
	static Path keys;
	static final String EDI = "ISA*00*          *00*          *ZZ*SENDERID       *ZZ*PARTNERID      *261210*2315*U*00401*000000001*0*P*>~";

	@BeforeAll
	static void start() throws Exception {
		receiver = new As2Receiver("PARTNER");
		keys = Files.createTempDirectory("as2keys");
		for (String name : new String[] {"sender", "partner", "other"}) {
			keytool("-genkeypair", "-storetype", "PKCS12", "-keystore", name + ".p12", "-storepass", "secret1", "-keypass", "secret1",
					"-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + name + ", O=Example", "-validity", "30");
			keytool("-exportcert", "-rfc", "-keystore", name + ".p12", "-storepass", "secret1", "-alias", name, "-file", name + ".cer");
		}
		partner = new As2Receiver("PARTNER", keys.resolve("partner.p12"), "secret1", keys.resolve("sender.cer"));
	}

	private static void keytool(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool"));
		command.addAll(List.of(args));
		assertEquals(0, new ProcessBuilder(command).directory(keys.toFile()).redirectErrorStream(true).start().waitFor());
	}

	@AfterAll
	static void stop() {
		receiver.close();
		partner.close();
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
	void compressionIsRefusedNotSentPlain() {
		SmimeSessionWrapper s = sender(new Recorder(), "PARTNER");
		s.sendSimpleCommand("CompressionFormat=1");
		EngineRuntimeException e = assertThrows(EngineRuntimeException.class, () -> s.sendSimpleCommand("Post"));
		assertTrue(e.getCause().getMessage().contains("not supported"));
	}

	private static SmimeSessionWrapper smime(Recorder rec, String signer) {
		SmimeSessionWrapper s = sender(rec, "PARTNER");
		s.sendSimpleCommand("Url=" + partner.url());
		s.sendSimpleCommand("SigningCertificate=" + keys.resolve(signer + ".p12"));
		s.sendSimpleCommand("CertificatePassword=secret1");
		s.sendSimpleCommand("RecipientCertificate=" + keys.resolve("partner.cer"));
		s.sendSimpleCommand("ReceiptOptions=signed-receipt-protocol=required, pkcs7-signature; signed-receipt-micalg=required, sha-256");
		return s;
	}

	@Test
	void signedEncryptedPostGetsVerifiedSignedMdn() {
		Recorder rec = new Recorder();
		SmimeSessionWrapper s = smime(rec, "sender");
		s.sendSimpleCommand("Post");
		assertTrue(partner.contentType.contains("enveloped-data"));
		assertArrayEquals(EDI.getBytes(StandardCharsets.UTF_8), partner.payload);
		assertEquals("automatic-action/MDN-sent-automatically; processed", s.queryValue("MdnDisposition"));
		assertTrue(rec.events.contains("data:MDN"));
	}

	@Test
	void wrongSigningKeyFailsAuthentication() {
		Recorder rec = new Recorder();
		SmimeSessionWrapper s = smime(rec, "other");
		EngineRuntimeException e = assertThrows(EngineRuntimeException.class, () -> s.sendSimpleCommand("Post"));
		assertTrue(e.getCause().getMessage().contains("authentication-failed"), e.getCause().getMessage());
	}

	@Test
	void mdnSignedByAnotherKeyIsRejected() {
		SmimeSessionWrapper s = smime(new Recorder(), "sender");
		s.sendSimpleCommand("RecipientCertificate=" + keys.resolve("other.cer"));
		EngineRuntimeException e = assertThrows(EngineRuntimeException.class, () -> s.sendSimpleCommand("Post"));
		assertTrue(e.getCause().getMessage().startsWith("The MDN signature is not valid"), e.getCause().getMessage());
	}
}
