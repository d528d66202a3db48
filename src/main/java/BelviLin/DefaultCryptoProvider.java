package BelviLin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Built-in algorithms: ELGAMAL (lookupKey), MD5 (lookupCert), AES-256-GCM (lookupPrivateKey). */
class DefaultCryptoProvider extends CryptoProvider {
	@Override
	public String getProviderName() {
		return "/n software Default Crypto Provider";
	}

	@Override
	public List listNames() throws ProtocolException {
		return new ArrayList<>(Arrays.asList("ELGAMAL", "MD5", "AES-256-GCM"));
	}

	@Override
	public Codec lookupKey(String alias) throws ProtocolException {
		return isSupported(alias) && NameMatcher.matches(alias, "ELGAMAL") ? new ElGamalEngine() : null;
	}

	@Override
	public DigestBase lookupCert(String alias) throws ProtocolException {
		return isSupported(alias) && NameMatcher.matches(alias, "MD5") ? new MD5Digest() : null;
	}

	@Override
	public SecretKeyEntry lookupSecretKey(String alias) throws ProtocolException {
		return null;
	}

	@Override
	public KeyStoreCertificate lookupCertificate(String alias) throws ProtocolException {
		return null;
	}

	@Override
	public CipherAlgorithm lookupPrivateKey(String alias) throws ProtocolException {
		return isSupported(alias) && NameMatcher.matches(alias, "AES-256-GCM") ? new AeadFactory() : null;
	}
}
