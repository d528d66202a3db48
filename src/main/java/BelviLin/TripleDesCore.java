package BelviLin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.zip.DeflaterOutputStream;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based 3DES (DESede/CBC) string encryption on the JDK. Message layout:
 * flags (1 = MAC), salt length, salt, 8-byte IV, cipher text, then HMAC over all before it (with UseMac).
 * Without a key, the 3DES and HMAC keys come from PBKDF2 over the password and salt.
 */
class TripleDesCore {
	public boolean configuring;
	private final CipherEventSink sink;
	private boolean compressed;
	private boolean armored;
	private boolean padded;
	private boolean verbose;
	private String password = "";
	private byte[] key = new byte[0];
	private String salt = "";
	private String iv = "";
	private boolean useMac;
	private String hashAlgorithm = "SHA256";

	TripleDesCore(CipherEventSink sink, Object owner) {
		this.sink = sink;
	}

	void setCompressed(boolean value) {
		compressed = value;
	}

	void setArmored(boolean value) {
		armored = value;
	}

	void setAlgorithm(String value) {
		if (!"3DES".equalsIgnoreCase(value)) {
			throw new EngineException(101, "Unsupported algorithm: " + value);
		}
	}

	void setPadded(boolean value) {
		padded = value;
	}

	void setStreaming(boolean value) {
		refuse(value, "Streaming");
	}

	void setVerbose(boolean value) {
		verbose = value;
	}

	void setPassword(String value) {
		password = value == null ? "" : value;
	}

	void setKey(byte[] value) {
		if (value != null && value.length != 0 && value.length != 16 && value.length != 24) {
			throw new EngineException(102, "A 3DES key must be 16 or 24 bytes.");
		}
		key = value == null ? new byte[0] : value.clone();
	}

	void setSalt(String value) {
		salt = value == null ? "" : value;
	}

	void setIv(String value) {
		if (value != null && !value.isEmpty() && value.length() != 16) {
			throw new EngineException(103, "The IV must be 16 hex digits.");
		}
		iv = value == null ? "" : value;
	}

	void setUseMac(boolean value) {
		useMac = value;
	}

	void setHashAlgorithm(String value) {
		macName(value);
		hashAlgorithm = value;
	}

	void setSigned(boolean value) {
		refuse(value, "Signing");
	}

	void setChecked(boolean value) {
		refuse(value, "Checked mode");
	}

	String process(String input) {
		try {
			byte[] data = input.getBytes(StandardCharsets.UTF_8);
			if (compressed) {
				ByteArrayOutputStream z = new ByteArrayOutputStream();
				try (DeflaterOutputStream out = new DeflaterOutputStream(z)) {
					out.write(data);
				}
				data = z.toByteArray();
			}
			byte[] saltBytes = salt.isEmpty() ? NameMatcher.randomBytes(8) : salt.getBytes(StandardCharsets.UTF_8);
			byte[] ivBytes = iv.isEmpty() ? NameMatcher.randomBytes(8) : HexFormat.of().parseHex(iv);
			byte[][] keys = deriveKeys(password, key, saltBytes, hashAlgorithm);
			Cipher c = Cipher.getInstance(padded ? "DESede/CBC/PKCS5Padding" : "DESede/CBC/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys[0], "DESede"), new IvParameterSpec(ivBytes));
			ByteArrayOutputStream msg = new ByteArrayOutputStream();
			msg.write(useMac ? 1 : 0);
			msg.write(saltBytes.length);
			msg.write(saltBytes);
			msg.write(ivBytes);
			msg.write(c.doFinal(data));
			if (useMac) {
				msg.write(mac(hashAlgorithm, keys[1], msg.toByteArray()));
			}
			byte[] out = msg.toByteArray();
			if (verbose) {
				sink.reportBytes("3DES", hashAlgorithm, armored ? "BASE64" : "BINARY", out);
			}
			return armored ? Base64.getEncoder().encodeToString(out) : new String(out, StandardCharsets.ISO_8859_1);
		} catch (EngineException e) {
			sink.reportError(100, e.getMessage());
			throw e;
		} catch (Exception e) {
			sink.reportError(100, EngineException.describe(e));
			throw new EngineException(e, 100, "Encryption failed: " + EngineException.describe(e));
		}
	}

	private static void refuse(boolean value, String what) {
		if (value) {
			throw new EngineException(104, what + " is not supported.");
		}
	}

	static String macName(String hash) {
		String h = hash.toUpperCase().replace("-", "");
		if (!h.equals("SHA1") && !h.equals("SHA256") && !h.equals("SHA384") && !h.equals("SHA512")) {
			throw new EngineException(105, "Unsupported hash algorithm: " + hash);
		}
		return "Hmac" + h;
	}

	/** Returns {3DES key, HMAC key}. */
	static byte[][] deriveKeys(String password, byte[] key, byte[] salt, String hash) throws Exception {
		String hmac = macName(hash);
		if (key.length > 0) {
			return new byte[][] {key, key};
		}
		SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2With" + hmac);
		byte[] all = f.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, (24 + 32) * 8)).getEncoded();
		return new byte[][] {Arrays.copyOf(all, 24), Arrays.copyOfRange(all, 24, all.length)};
	}

	static byte[] mac(String hash, byte[] key, byte[] data) throws Exception {
		Mac m = Mac.getInstance(macName(hash));
		m.init(new SecretKeySpec(key, m.getAlgorithm()));
		return m.doFinal(data);
	}
}
