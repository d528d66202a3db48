package BelviLin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.InflaterInputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the armored messages TripleDesCore writes with its defaults (3DES, empty password, HMAC-SHA256):
 * the facade CipherEngine has no key, password or algorithm setter.
 */
class CipherCore {
	public boolean configuring;
	private final TextEventSink sink;
	private boolean compressed;
	private boolean trace;

	CipherCore(TextEventSink sink, Object owner) {
		this.sink = sink;
	}

	void setCompressed(boolean value) {
		compressed = value;
	}

	void setTrace(boolean value) {
		trace = value;
	}

	String process(String input) {
		try {
			byte[] msg;
			try {
				msg = Base64.getMimeDecoder().decode(input);
			} catch (IllegalArgumentException e) {
				throw new EngineException(110, "The input is not Base64 text.");
			}
			boolean hasMac = msg.length > 0 && msg[0] == 1;
			int saltLength = msg.length > 1 ? msg[1] & 0xFF : 0;
			int start = 2 + saltLength + 8;
			int end = msg.length - (hasMac ? 32 : 0);
			if (end < start) {
				throw new EngineException(111, "The message is too short.");
			}
			byte[] salt = Arrays.copyOfRange(msg, 2, 2 + saltLength);
			byte[] iv = Arrays.copyOfRange(msg, 2 + saltLength, start);
			byte[][] keys = TripleDesCore.deriveKeys("", new byte[0], salt, "SHA256");
			if (hasMac) {
				byte[] expected = TripleDesCore.mac("SHA256", keys[1], Arrays.copyOf(msg, end));
				if (!MessageDigest.isEqual(expected, Arrays.copyOfRange(msg, end, msg.length))) {
					throw new EngineException(112, "MAC check failed: the message was changed or uses another key.");
				}
			}
			Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keys[0], "DESede"), new IvParameterSpec(iv));
			byte[] data = c.doFinal(msg, start, end - start);
			if (compressed) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data))) {
					in.transferTo(out);
				}
				data = out.toByteArray();
			}
			if (trace) {
				sink.reportText("Decrypted " + data.length + " bytes" + (hasMac ? ", MAC verified." : "."));
			}
			return new String(data, StandardCharsets.UTF_8);
		} catch (EngineException e) {
			sink.reportError(110, e.getMessage());
			throw e;
		} catch (Exception e) {
			sink.reportError(110, EngineException.describe(e));
			throw new EngineException(e, 110, "Decryption failed: " + EngineException.describe(e));
		}
	}
}
