package BelviLin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.zip.DeflaterOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts to a traditional (RFC 1421 / OpenSSL) encrypted PEM block: Proc-Type and DEK-Info headers, CBC cipher
 * text in Base64 (or hex) lines of 64. The key comes from EVP_BytesToKey(hash, key password, first 8 IV bytes).
 */
class EncryptionEngine {
	public boolean initializing;
	private final ProgressCallback callback;
	private boolean useHex;
	private byte[] inputData = new byte[0];
	private String algorithm = "3DES";
	private String keyPassword = "";
	private byte[] iv = new byte[0];
	private String hashAlgorithm = "SHA256";
	private boolean compress;

	EncryptionEngine(ProgressCallback callback, Object owner) {
		this.callback = callback;
	}

	void setUseHex(boolean value) {
		useHex = value;
	}

	void setOverwrite(boolean value) {
		refuse(value, "Overwrite (file output)");
	}

	void setInputData(byte[] value) {
		inputData = value == null ? new byte[0] : value.clone();
	}

	void setStrict(boolean value) {
		refuse(value, "Strict mode");
	}

	void setAlgorithm(String value) {
		dekName(value);
		algorithm = value;
	}

	void setMode(int value) {
		if (value != 1) {
			throw new EngineException(121, "Only CBC mode (1) is supported.");
		}
	}

	void setKeyPassword(String value) {
		keyPassword = value == null ? "" : value;
	}

	void setIv(byte[] value) {
		iv = value == null ? new byte[0] : value.clone();
	}

	void setKeyName(String value) {
		refuse(value != null && !value.isEmpty(), "Key names");
	}

	void setEncoding(String value) {
		if (!"PEM".equalsIgnoreCase(value)) {
			throw new EngineException(122, "Unsupported encoding: " + value);
		}
	}

	void setHashAlgorithm(String value) {
		hashAlgorithm = value;
	}

	void setCompress(boolean value) {
		compress = value;
	}

	void setDetached(boolean value) {
		refuse(value, "Detached output");
	}

	/** Encrypts data (or the input data when data is null). */
	String encode(String data) {
		try {
			byte[] plain = data == null ? inputData : data.getBytes(StandardCharsets.UTF_8);
			if (compress) {
				ByteArrayOutputStream z = new ByteArrayOutputStream();
				try (DeflaterOutputStream out = new DeflaterOutputStream(z)) {
					out.write(plain);
				}
				plain = z.toByteArray();
			}
			String dek = dekName(algorithm);
			int keyLength = dek.startsWith("DES-EDE3") ? 24 : dek.startsWith("DES") ? 8 : Integer.parseInt(dek.substring(4, 7)) / 8;
			int blockLength = dek.startsWith("DES") ? 8 : 16;
			byte[] ivBytes = iv.length == 0 ? NameMatcher.randomBytes(blockLength) : iv;
			if (ivBytes.length != blockLength) {
				throw new EngineException(123, "The IV must be " + blockLength + " bytes.");
			}
			byte[] key = bytesToKey(keyPassword.getBytes(StandardCharsets.UTF_8), Arrays.copyOf(ivBytes, 8), keyLength);
			String jca = dek.startsWith("DES-EDE3") ? "DESede" : dek.startsWith("DES") ? "DES" : "AES";
			Cipher c = Cipher.getInstance(jca + "/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, jca), new IvParameterSpec(ivBytes));
			byte[] cipherText = c.doFinal(plain);
			String body = useHex ? HexFormat.of().withUpperCase().formatHex(cipherText) : Base64.getEncoder().encodeToString(cipherText);
			StringBuilder pem = new StringBuilder("-----BEGIN ENCRYPTED MESSAGE-----\n");
			pem.append("Proc-Type: 4,ENCRYPTED\n");
			pem.append("DEK-Info: ").append(dek).append(',').append(HexFormat.of().withUpperCase().formatHex(ivBytes)).append("\n\n");
			for (int i = 0; i < body.length(); i += 64) {
				pem.append(body, i, Math.min(body.length(), i + 64)).append('\n');
			}
			pem.append("-----END ENCRYPTED MESSAGE-----\n");
			callback.onStatus(0, "Encrypted " + plain.length + " bytes with " + dek + ".");
			return pem.toString();
		} catch (EngineException e) {
			callback.onStatus(120, e.getMessage());
			throw e;
		} catch (Exception e) {
			callback.onStatus(120, EngineException.describe(e));
			throw new EngineException(e, 120, "Encryption failed: " + EngineException.describe(e));
		}
	}

	private static String dekName(String algorithm) {
		switch (algorithm.toUpperCase()) {
		case "3DES":
			return "DES-EDE3-CBC";
		case "DES":
			return "DES-CBC";
		case "AES128":
			return "AES-128-CBC";
		case "AES192":
			return "AES-192-CBC";
		case "AES256":
			return "AES-256-CBC";
		default:
			throw new EngineException(124, "Unsupported algorithm: " + algorithm);
		}
	}

	/** OpenSSL EVP_BytesToKey with one iteration. */
	private byte[] bytesToKey(byte[] password, byte[] salt, int length) throws Exception {
		MessageDigest md = MessageDigest.getInstance(hashAlgorithm.toUpperCase().startsWith("SHA") && !hashAlgorithm.contains("-")
				? "SHA-" + hashAlgorithm.substring(3) : hashAlgorithm);
		ByteArrayOutputStream key = new ByteArrayOutputStream();
		byte[] prev = new byte[0];
		while (key.size() < length) {
			md.update(prev);
			md.update(password);
			md.update(salt);
			prev = md.digest();
			key.write(prev);
		}
		return Arrays.copyOf(key.toByteArray(), length);
	}

	private static void refuse(boolean value, String what) {
		if (value) {
			throw new EngineException(125, what + " is not supported.");
		}
	}
}
