package BelviLin;

public abstract class TaggedCipherStream extends CipherStream {
	protected TaggedCipherStream(byte[] iv, int blockSize, int outputSize, int cipherMode, int feedbackSize, int typeId) {
		super(iv, blockSize, outputSize, cipherMode, feedbackSize, typeId);
	}

	public abstract void update(byte[] aad, byte[] iv, byte[] tag, int counter) throws ProtocolException;
}
