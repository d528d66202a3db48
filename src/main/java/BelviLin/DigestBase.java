package BelviLin;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class DigestBase {
	private final MessageDigest digest;
	private byte[] hash;

	protected DigestBase(String algorithm, byte[] source) throws ProtocolException {
		try {
			digest = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new ProtocolException("Unsupported hash algorithm: " + algorithm);
		}
		if (source != null) {
			computeHash(source);
		}
	}

	public byte[] computeHash(byte[] data) {
		hash = digest.digest(data);
		return hash.clone();
	}

	public byte[] getHash() {
		return hash == null ? null : hash.clone();
	}
}
