package BelviLin;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * EncryptedSession's engine: a symmetric cipher (Algorithm "3DES", "DES" or "AES"; Key, or a key derived from
 * Passphrase and Salt with HashName; UseIv/Iv, CipherMode, Padding, KeySize in bits) and a digest (HashName).
 * Commands: text "ENCRYPT <text>", "DECRYPT <text>", "HASH <text>"; formatted (code 1 encrypt, 2 decrypt, 3 hash,
 * "Name=Value;..." settings, input, expected output checked when CheckMode is on). The result goes to the Output
 * property and to onMessage; binary values (Key, Iv, cipher text, digest) are written in Encoding ("" = base64, "hex").
 */
public class CryptoSession extends ComponentCore {
	public static final int ENCRYPT = 1;
	public static final int DECRYPT = 2;
	public static final int HASH = 3;

	private final SecureRandom random = new SecureRandom();

	public CryptoSession(Object events, Object owner) {
		super(events, owner);
	}

	public void setKey(String key) { set("Key", key); }
	public void setUseIv(boolean useIv) { set("UseIv", useIv); }
	public void setIv(String iv) { set("Iv", iv); }
	public void setSalt(String salt) { set("Salt", salt); }
	public void setMac(String mac) { set("Mac", mac); }
	public void setPadding(String padding) { set("Padding", padding); }
	public void setAlgorithm(String algorithm) { set("Algorithm", algorithm); }
	public void setCipherMode(String cipherMode) { set("CipherMode", cipherMode); }
	public void setPassphrase(String passphrase) { set("Passphrase", passphrase); }
	public void setKeySize(int keySize) { set("KeySize", keySize); }
	public void setPrefix(String prefix) { set("Prefix", prefix); }
	public void setSuffix(String suffix) { set("Suffix", suffix); }
	public void setHeader(String header) { set("Header", header); }
	public void setFooter(String footer) { set("Footer", footer); }
	public void setSeparator(String separator) { set("Separator", separator); }
	public void setTerminator(String terminator) { set("Terminator", terminator); }
	public void setEncoding(String encoding) { set("Encoding", encoding); }
	public void setCharset(String charset) { set("Charset", charset); }
	public void setLabel(String label) { set("Label", label); }
	public void setTag(String tag) { set("Tag", tag); }
	public void setRealm(String realm) { set("Realm", realm); }
	public void setCompressed(boolean compressed) { set("Compressed", compressed); }
	public void setSource(String source) { set("Source", source); }
	public void setTarget(String target) { set("Target", target); }
	public void setDigest(String digest) { set("Digest", digest); }
	public void setPublicKey(String publicKey) { set("PublicKey", publicKey); }
	public void setPrivateKey(String privateKey) { set("PrivateKey", privateKey); }
	public void setCertificate(String certificate) { set("Certificate", certificate); }
	public void setProtocol(String protocol) { set("Protocol", protocol); }
	public void setCheckMode(boolean checkMode) { set("CheckMode", checkMode); }
	public void setAppend(boolean append) { set("Append", append); }
	public void setPath(String path) { set("Path", path); }
	public void setAlias(String alias) { set("Alias", alias); }
	public void setFlag(boolean flag) { set("Flag", flag); }
	public void setKeyAlias(String keyAlias) { set("KeyAlias", keyAlias); }
	public void setHashName(String hashName) { set("HashName", hashName); }
	public void setMode(int mode) { set("Mode", mode); }
	public void setNamespace(String namespace) { set("Namespace", namespace); }
	public void setScope(String scope) { set("Scope", scope); }
	public void setTimeout(int timeout) { set("Timeout", timeout); }
	public void setBlockSize(String blockSize) { set("BlockSize", blockSize); }
	public void setPadMode(String padMode) { set("PadMode", padMode); }
	public void setInitial(String initial) { set("Initial", initial); }

	public String getProperty(String name) {
		return config(name);
	}

	public void send(CommandMessage message) {
		String result;
		if (message.text != null) {
			String text = message.text.trim();
			int space = text.indexOf(' ');
			String verb = space < 0 ? text : text.substring(0, space);
			String input = space < 0 ? "" : text.substring(space + 1);
			result = run(verb.equalsIgnoreCase("ENCRYPT") ? ENCRYPT : verb.equalsIgnoreCase("DECRYPT") ? DECRYPT
					: verb.equalsIgnoreCase("HASH") ? HASH : 0, input);
		} else {
			for (String pair : message.args[0] == null ? new String[0] : message.args[0].split(";")) {
				if (!pair.isBlank()) {
					config(pair);
				}
			}
			result = run(message.code, message.args[1] == null ? "" : message.args[1]);
			String expected = message.args[2];
			if (flag("CheckMode") && expected != null && !expected.equals(result)) {
				callback().onWarning(message.code, "Result differs from the expected value");
			}
		}
		set("Output", result);
		callback().onMessage(result);
	}

	private String run(int code, String input) {
		try {
			switch (code) {
			case ENCRYPT:
				return encode(encrypt(input.getBytes(charset())));
			case DECRYPT:
				return new String(decrypt(decode(input)), charset());
			case HASH:
				return encode(MessageDigest.getInstance(getString("HashName")).digest(input.getBytes(charset())));
			default:
				throw new EngineException(2010, "Unknown command: " + code);
			}
		} catch (EngineException e) {
			throw e;
		} catch (Exception e) {
			throw new EngineException(e, 2011, "Crypto operation failed: " + e.getMessage());
		}
	}

	private byte[] encrypt(byte[] plain) throws Exception {
		Cipher cipher = cipher();
		byte[] iv = new byte[0];
		if (flag("UseIv")) {
			iv = getString("Iv").isEmpty() ? new byte[cipher.getBlockSize()] : decode(getString("Iv"));
			if (getString("Iv").isEmpty()) {
				random.nextBytes(iv);
			}
			cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
		} else {
			cipher.init(Cipher.ENCRYPT_MODE, key());
		}
		byte[] body = cipher.doFinal(plain);
		if (!getString("Iv").isEmpty()) {
			return body;
		}
		byte[] out = Arrays.copyOf(iv, iv.length + body.length);
		System.arraycopy(body, 0, out, iv.length, body.length);
		return out;
	}

	private byte[] decrypt(byte[] data) throws Exception {
		Cipher cipher = cipher();
		if (flag("UseIv")) {
			int n = cipher.getBlockSize();
			boolean prefixed = getString("Iv").isEmpty();
			byte[] iv = prefixed ? Arrays.copyOf(data, n) : decode(getString("Iv"));
			cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(iv));
			return prefixed ? cipher.doFinal(data, n, data.length - n) : cipher.doFinal(data);
		}
		cipher.init(Cipher.DECRYPT_MODE, key());
		return cipher.doFinal(data);
	}

	private Cipher cipher() throws Exception {
		String mode = getString("CipherMode");
		if (mode.isEmpty()) {
			mode = flag("UseIv") ? "CBC" : "ECB";
		}
		String padding = getString("Padding").isEmpty() ? "PKCS5Padding" : getString("Padding");
		return Cipher.getInstance(algorithm() + "/" + mode + "/" + padding);
	}

	private String algorithm() {
		String algorithm = getString("Algorithm");
		return algorithm.equalsIgnoreCase("3DES") || algorithm.equalsIgnoreCase("TripleDES") ? "DESede" : algorithm.toUpperCase();
	}

	private SecretKeySpec key() throws Exception {
		if (!getString("Key").isEmpty()) {
			return new SecretKeySpec(decode(getString("Key")), algorithm());
		}
		if (getString("Passphrase").isEmpty()) {
			throw new EngineException(2012, "No key: set Key or Passphrase");
		}
		int size = getString("KeySize").isEmpty() ? 0 : Integer.parseInt(getString("KeySize"));
		int bits = size > 0 ? size : algorithm().equals("DESede") ? 192 : algorithm().equals("DES") ? 64 : 128;
		MessageDigest digest = MessageDigest.getInstance(getString("HashName"));
		digest.update(getString("Salt").getBytes(StandardCharsets.UTF_8));
		byte[] hash = digest.digest(getString("Passphrase").getBytes(StandardCharsets.UTF_8));
		if (hash.length * 8 < bits) {
			throw new EngineException(2013, getString("HashName") + " is too short for a " + bits + "-bit key");
		}
		return new SecretKeySpec(Arrays.copyOf(hash, bits / 8), algorithm());
	}

	private Charset charset() {
		return getString("Charset").isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(getString("Charset"));
	}

	private String encode(byte[] data) {
		return getString("Encoding").equalsIgnoreCase("hex") ? HexFormat.of().formatHex(data) : Base64.getEncoder().encodeToString(data);
	}

	private byte[] decode(String text) {
		return getString("Encoding").equalsIgnoreCase("hex") ? HexFormat.of().parseHex(text.trim()) : Base64.getMimeDecoder().decode(text);
	}

	private boolean flag(String name) {
		return Boolean.parseBoolean(getString(name));
	}

	private EncryptedCallback callback() {
		return (EncryptedCallback) events;
	}
}
