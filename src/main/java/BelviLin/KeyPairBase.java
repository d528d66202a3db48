package BelviLin;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

abstract class KeyPairBase {
	protected int keySize;
	public PublicKey publicKey;
	public PrivateKey privateKey;

	protected KeyFactory getKeyFactory(String algorithm, String provider) throws Exception {
		return provider == null || provider.isEmpty() ? KeyFactory.getInstance(algorithm) : KeyFactory.getInstance(algorithm, provider);
	}

	public int getKeySize() {
		return keySize;
	}
}
