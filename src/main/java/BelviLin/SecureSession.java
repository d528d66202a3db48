package BelviLin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Engine of CallbackSession (a cipher: KeyData or the store key KeyId, Algorithm, IV, Mode, Padding, Encoding of the
 * cipher text) and of SecureRequestHandler (a key store: Data = store bytes, file path or system store name such as "MY",
 * Format "PFX", Password). getInfo() describes the store's first certificate entry.
 */
public class SecureSession extends ComponentCore {
	public boolean configuring;
	private KeyStore store;

	public SecureSession(Object events, Object owner) {
		super(events, owner);
	}

	public void setKeyId(String keyId) { set("KeyId", keyId); }
	public void setKeyData(byte[] keyData) { set("KeyData", keyData); }
	public void setAlgorithm(String algorithm) { set("Algorithm", algorithm); }
	public void setEncoding(String encoding) { set("Encoding", encoding); }
	public void setStatus(String status) { set("Status", status); }
	public void setIv(byte[] iv) { set("Iv", iv); }
	public void setMode(String mode) { set("Mode", mode); }
	public void setPadding(String padding) { set("Padding", padding); }
	public void setStrictMode(boolean strictMode) { set("StrictMode", strictMode); }
	public void setPassword(String password) { set("Password", password); }
	public void setFlags(int flags) { set("Flags", flags); }
	public void setFormat(String format) { set("Format", format); }

	public void setData(byte[] data) {
		set("Data", data);
		store = null;
	}

	/** A byte message is a payload; a field message (size, type, name, value[, date]) sets the option name. */
	public void setMessage(CommandMessage message) {
		if (message.data != null || message.args.length == 0) {
			byte[] payload = message.data == null ? new byte[0] : message.data;
			set("Payload", payload);
			if (events instanceof TransferEvents) {
				((TransferEvents) events).onStatus(payload.length, "payload", "");
			}
			return;
		}
		set(message.args[1], message.args[2]);
	}

	public String getCharset() {
		String charset = getString("Charset");
		return charset.isEmpty() ? "UTF-8" : charset;
	}

	public String getOption(String option) {
		return config(option);
	}

	public String getStatus() {
		return getString("Status");
	}

	public void reset() {
		store = null;
		set("Data", new byte[0]);
		set("Payload", new byte[0]);
		set("Status", "");
	}

	/** "Name" or "Name=Value" of a setting is config (CallbackSession has no setters); anything else is cipher text. */
	public String decrypt(String cypher) {
		int eq = cypher.indexOf('=');
		if (getOrNull(eq < 0 ? cypher.trim() : cypher.substring(0, eq).trim()) != null) {
			return config(cypher);
		}
		String algorithm = getString("Algorithm").isEmpty() ? "AES" : getString("Algorithm");
		byte[] iv = bytes("Iv");
		String mode = getString("Mode").isEmpty() ? (iv.length > 0 ? "CBC" : "ECB") : getString("Mode");
		String padding = getString("Padding").isEmpty() ? "PKCS5Padding" : getString("Padding");
		try {
			Cipher cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + padding);
			Key key = key(algorithm);
			if (iv.length > 0) {
				cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			} else {
				cipher.init(Cipher.DECRYPT_MODE, key);
			}
			byte[] plain = cipher.doFinal(decode(cypher));
			set("Status", "ok");
			if (events instanceof ResponseListener) {
				((ResponseListener) events).onData("text/plain", plain);
			}
			return new String(plain, getCharset());
		} catch (EngineException e) {
			throw e;
		} catch (Exception e) {
			set("Status", e.getMessage());
			throw new EngineException(e, 2002, "Cannot decrypt: " + e.getMessage());
		}
	}

	public Info getInfo() {
		KeyStore keyStore = loadStore();
		try {
			for (String alias : Collections.list(keyStore.aliases())) {
				Certificate certificate = keyStore.getCertificate(alias);
				if (certificate instanceof X509Certificate) {
					return new Info(keyStore.getType(), alias, (X509Certificate) certificate, getCharset());
				}
			}
		} catch (Exception e) {
			throw new EngineException(e, 2003, "Cannot read the key store: " + e.getMessage());
		}
		throw new EngineException(2004, "The key store has no certificate");
	}

	private Key key(String algorithm) throws Exception {
		byte[] keyData = bytes("KeyData");
		if (keyData.length > 0) {
			return new SecretKeySpec(keyData, algorithm);
		}
		String keyId = getString("KeyId");
		if (keyId.isEmpty()) {
			throw new EngineException(2005, "No key: set KeyData or KeyId");
		}
		Key key = loadStore().getKey(keyId, getString("Password").toCharArray());
		if (key == null) {
			throw new EngineException(2006, "No key named " + keyId + " in the key store");
		}
		return key;
	}

	private KeyStore loadStore() {
		if (store != null) {
			return store;
		}
		byte[] data = bytes("Data");
		String format = getString("Format");
		String type = format.isEmpty() || format.equalsIgnoreCase("PFX") ? "PKCS12" : format;
		char[] password = getString("Password").toCharArray();
		try {
			if (data.length > 0 && data[0] == 0x30) {
				store = load(type, new ByteArrayInputStream(data), password);
			} else {
				String name = new String(data, StandardCharsets.UTF_8);
				Path path = Path.of(name);
				if (!name.isEmpty() && Files.isRegularFile(path)) {
					try (InputStream in = Files.newInputStream(path)) {
						store = load(type, in, password);
					}
				} else {
					// A system store name ("MY", "ROOT"): only the Windows providers have them.
					store = load("Windows-" + name, null, null);
				}
			}
			set("Status", "ok");
			return store;
		} catch (Exception e) {
			set("Status", e.getMessage());
			throw new EngineException(e, 2003, "Cannot open the key store: " + e.getMessage());
		}
	}

	private static KeyStore load(String type, InputStream in, char[] password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance(type);
		keyStore.load(in, password);
		return keyStore;
	}

	private byte[] bytes(String name) {
		Object value = getOrNull(name);
		return value instanceof byte[] ? (byte[]) value : value instanceof String ? decode((String) value) : new byte[0];
	}

	private Object getOrNull(String name) {
		try {
			return get(name);
		} catch (EngineException e) {
			return null;
		}
	}

	private byte[] decode(String text) {
		String encoding = getString("Encoding");
		if (encoding.equalsIgnoreCase("hex")) {
			return HexFormat.of().parseHex(text.trim());
		}
		if (encoding.isEmpty() || encoding.equalsIgnoreCase("base64")) {
			return Base64.getMimeDecoder().decode(text);
		}
		return text.getBytes(java.nio.charset.Charset.forName(encoding));
	}

	/** The certificate entry as the handler's server information. */
	public static class Info {
		private final String storeType;
		private final String alias;
		private final X509Certificate certificate;
		private final String charset;

		Info(String storeType, String alias, X509Certificate certificate, String charset) {
			this.storeType = storeType;
			this.alias = alias;
			this.certificate = certificate;
			this.charset = charset;
		}

		public String getServerVersion() { return "X.509 v" + certificate.getVersion(); }
		public String getProductName() { return storeType; }
		public String getDatabaseName() { return alias; }
		public String getUserName() { return commonName(certificate.getSubjectX500Principal().getName()); }
		public String getCharacterSet() { return charset; }
		public String getTimeZone() { return ZoneId.systemDefault().getId(); }

		public String getHostName() {
			try {
				Collection<List<?>> names = certificate.getSubjectAlternativeNames();
				if (names != null) {
					for (List<?> name : names) {
						if (Integer.valueOf(2).equals(name.get(0))) {
							return (String) name.get(1);
						}
					}
				}
			} catch (Exception e) {
				throw new EngineException(e, 2003, "Bad certificate: " + e.getMessage());
			}
			return getUserName();
		}

		private static String commonName(String dn) {
			try {
				for (Rdn rdn : new LdapName(dn).getRdns()) {
					if (rdn.getType().equalsIgnoreCase("CN")) {
						return rdn.getValue().toString();
					}
				}
			} catch (Exception e) {
				throw new EngineException(e, 2003, "Bad name: " + dn);
			}
			return dn;
		}
	}
}
