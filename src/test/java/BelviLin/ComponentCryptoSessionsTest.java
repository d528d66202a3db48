package BelviLin;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComponentCryptoSessionsTest {

	@Test
	void encryptedSessionRoundTripsThreeDesWithDerivedKeyAndIv() {
		List<String> messages = new ArrayList<>();
		EncryptedSession session = new EncryptedSession(listener(messages, new ArrayList<>()));
		session.sendFormatted(CryptoSession.ENCRYPT, "Passphrase=secret;Salt=pepper;UseIv=true", "hello world", null);
		String first = session.getValue("Output");
		session.sendFormatted(CryptoSession.ENCRYPT, "", "hello world", null);
		assertNotEquals(first, session.getValue("Output"));
		session.sendFormatted(CryptoSession.DECRYPT, "", first, null);
		assertEquals("hello world", session.getValue("Output"));
		assertEquals("hello world", messages.get(2));
	}

	@Test
	void encryptedSessionHashesWithKnownAnswerAndChecksExpectedValue() {
		List<String> warnings = new ArrayList<>();
		EncryptedSession session = new EncryptedSession(listener(new ArrayList<>(), warnings));
		session.sendFormatted(CryptoSession.HASH, "Encoding=hex;CheckMode=true", "abc", "00");
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", session.getValue("Output"));
		assertEquals(1, warnings.size());
		session.sendRaw("HASH abc");
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", session.getValue("Output"));
	}

	@Test
	void encryptedSessionWithoutKeyFails() {
		EncryptedSession session = new EncryptedSession();
		assertThrows(EngineRuntimeException.class, () -> session.sendRaw("ENCRYPT hello"));
	}

	@Test
	void callbackSessionDecryptsAesCbc() throws Exception {
		byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		String text = Base64.getEncoder().encodeToString(cipher.doFinal("top secret".getBytes(StandardCharsets.UTF_8)));

		List<byte[]> data = new ArrayList<>();
		CallbackSession session = new CallbackSession(new SessionListener() {
			public void onStatus(int engine, String message) {}
			public void onData(String contentType, byte[] message) { data.add(message); }
		});
		session.decrypt("KeyData=" + Base64.getEncoder().encodeToString(key));
		session.decrypt("Iv=" + Base64.getEncoder().encodeToString(iv));
		assertEquals("top secret", session.decrypt(text));
		assertEquals("top secret", new String(data.get(0), StandardCharsets.UTF_8));
	}

	@Test
	void secureRequestHandlerReadsPfxStore(@TempDir Path dir) throws Exception {
		Path store = dir.resolve("server.pfx");
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "srv", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Examplesoft DB",
				"-ext", "san=dns:db.example.com", "-storetype", "PKCS12", "-keystore", store.toString(),
				"-storepass", "secret1", "-keypass", "secret1").inheritIO().start();
		assertEquals(0, keytool.waitFor());

		SecureRequestHandler handler = new SecureRequestHandler();
		handler.getOption("Password=secret1");
		handler.setEncodedValue(store.toString());
		assertEquals("Examplesoft DB", handler.getUserName());
		assertEquals("db.example.com", handler.getHostName());
		assertEquals("srv", handler.getDatabaseName());
		assertEquals("PKCS12", handler.getProductName());
		assertEquals("X.509 v3", handler.getServerVersion());
	}

	@Test
	void secureRequestHandlerFailsOnMissingSystemStore() {
		assertThrows(EngineException.class, () -> new SecureRequestHandler().getServerVersion());
	}

	private static EncryptedListener listener(List<String> messages, List<String> warnings) {
		return new EncryptedListener() {
			public void onEvent(int id, String text) {}
			public void onWarning(int code, String value) { warnings.add(value); }
			public void onInfo(int code, String value) {}
			public void onFlags(String type, boolean[] flags) {}
			public void onHeader(String name, String value, String space, String prefix, String text, boolean required) {}
			public void onBlock(byte[] buffer, String type, String name, String text, boolean[] flags) {}
			public void onMessage(String value) { messages.add(value); }
			public void onChunk(int code, long size, int len, byte[] data) {}
		};
	}
}
