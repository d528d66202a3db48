package BelviLin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Map;
import javax.security.auth.x500.X500Principal;

/**
 * One certificate from a key store. Store type 0 = the user's store: the named Windows store ("MY") on Windows,
 * else the Java default key store file ~/.keystore.
 * An empty alias takes the first entry (key entries first); an empty password loads without an integrity check.
 */
public class CertificateInfo {
	private static final Map<String, String> SHORT_KEYS = Map.of("1.2.840.113549.1.9.1", "E", "2.5.4.8", "S", "2.5.4.12", "T");

	private final X509Certificate certificate;

	public CertificateInfo(int storeType, byte[] store, String alias, String password) throws IOException, GeneralSecurityException {
		String storeName = StringEncoder.fromBytes(store);
		char[] pw = password == null || password.isEmpty() ? null : password.toCharArray();
		KeyStore keyStore;
		if (storeType == 0 && System.getProperty("os.name", "").startsWith("Windows")) {
			keyStore = KeyStore.getInstance("Windows-" + storeName.toUpperCase());
			keyStore.load(null, null);
		} else if (storeType == 0) {
			keyStore = load(KeyStore.getDefaultType(), new File(System.getProperty("user.home"), ".keystore"), pw);
		} else {
			throw new GeneralSecurityException("Unsupported certificate store type " + storeType);
		}
		certificate = find(keyStore, alias);
	}

	private static KeyStore load(String type, File file, char[] password) throws IOException, GeneralSecurityException {
		KeyStore keyStore = KeyStore.getInstance(type);
		try (InputStream in = new FileInputStream(file)) {
			keyStore.load(in, password);
		}
		return keyStore;
	}

	private static X509Certificate find(KeyStore keyStore, String alias) throws GeneralSecurityException {
		if (alias != null && !alias.isEmpty()) {
			Certificate cert = keyStore.getCertificate(alias);
			if (cert instanceof X509Certificate) {
				return (X509Certificate) cert;
			}
			throw new GeneralSecurityException("Certificate \"" + alias + "\" not found");
		}
		X509Certificate first = null;
		for (Enumeration<String> e = keyStore.aliases(); e.hasMoreElements();) {
			String name = e.nextElement();
			Certificate cert = keyStore.getCertificate(name);
			if (cert instanceof X509Certificate) {
				if (keyStore.isKeyEntry(name)) {
					return (X509Certificate) cert;
				}
				if (first == null) {
					first = (X509Certificate) cert;
				}
			}
		}
		if (first == null) {
			throw new GeneralSecurityException("No certificate in the store");
		}
		return first;
	}

	public byte[] getEncoded() throws GeneralSecurityException {
		return certificate.getEncoded();
	}

	/** Issuer in RFC 2253 form with the CryptoAPI short keys E, S and T. */
	public String getIssuerName() {
		return certificate.getIssuerX500Principal().getName(X500Principal.RFC2253, SHORT_KEYS);
	}

	public String getSerialHex() {
		return certificate.getSerialNumber().toString(16).toUpperCase();
	}
}
