package BelviLin;

/** Symmetric algorithm: legal sizes, key and IV, and the transforms it creates. */
public abstract class CipherAlgorithm {
	protected SizeRange[] blockSizes;
	protected SizeRange[] keySizes;
	protected SizeRange[] tagSizes;
	protected int keySize;
	protected int blockSize;
	protected int tagSize;
	protected byte[] key;
	protected byte[] iv;

	public void setTagSize(int bits) throws ProtocolException {
		if (!SizeRange.contains(tagSizes, bits)) {
			throw new ProtocolException("Invalid tag size.");
		}
		tagSize = bits;
	}

	public int getTagLength() {
		return tagSize / 8;
	}

	public void setKey(byte[] value) throws ProtocolException {
		if (value == null || !SizeRange.contains(keySizes, value.length * 8)) {
			throw new ProtocolException("Invalid key size.");
		}
		key = value.clone();
		keySize = value.length * 8;
	}

	public void setIv(byte[] value) throws ProtocolException {
		if (value == null) {
			throw new CipherInputException("iv");
		}
		iv = value.clone();
	}

	public abstract void generateKey() throws ProtocolException;

	public abstract void generateIv() throws ProtocolException;

	public abstract CipherOperation createCipher(byte[] key, byte[] iv, byte[] aad) throws ProtocolException;

	public abstract CipherOperation createTaggedCipher(byte[] key, byte[] iv, byte[] aad, byte[] tag) throws ProtocolException;
}
