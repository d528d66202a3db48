package BelviLin;

import java.io.ByteArrayOutputStream;

/**
 * Buffered transform: input is cut into blocks (or passed whole in stream mode) and each piece is handed to
 * processBuffer() in the field buffer. Mode 1 chains blocks (CBC, forward direction); without noPadding the
 * final block gets PKCS#7 padding. Authenticated subclasses finish through doFinal.
 */
public abstract class CipherStream implements BlockTransform {
	protected byte[] buffer;
	protected boolean streamMode;
	protected boolean noPadding;
	protected boolean authenticated;
	private final int blockSize;
	private final int outputSize;
	private final int cipherMode;
	private byte[] chain;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	protected CipherStream(byte[] iv, int blockSize, int outputSize, int cipherMode, int feedbackSize, int typeId) {
		this.blockSize = blockSize;
		this.outputSize = outputSize;
		this.cipherMode = cipherMode;
		this.chain = iv == null ? new byte[blockSize] : iv.clone();
	}

	protected abstract void processBuffer() throws Exception;

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public int getBlockSize() {
		return blockSize;
	}

	@Override
	public int getOutputSize() {
		return outputSize;
	}

	@Override
	public int transformBlock(byte[] source, int sourceIndex, int sourceLength, byte[] destination, int destinationIndex) throws Exception {
		pending.write(source, sourceIndex, sourceLength);
		byte[] out = drain();
		System.arraycopy(out, 0, destination, destinationIndex, out.length);
		return out.length;
	}

	@Override
	public byte[] transformFinalBlock(byte[] source, int sourceIndex, int sourceLength) throws Exception {
		if (authenticated) {
			byte[] head = drain();
			byte[] tail = doFinal(source, sourceIndex, sourceLength);
			byte[] all = new byte[head.length + tail.length];
			System.arraycopy(head, 0, all, 0, head.length);
			System.arraycopy(tail, 0, all, head.length, tail.length);
			return all;
		}
		return finish(source, sourceIndex, sourceLength);
	}

	public byte[] doFinal(byte[] data, int offset, int length) throws Exception {
		return finish(data, offset, length);
	}

	private byte[] finish(byte[] data, int offset, int length) throws Exception {
		pending.write(data, offset, length);
		if (!streamMode && !noPadding) {
			int pad = blockSize - pending.size() % blockSize;
			for (int i = 0; i < pad; i++) {
				pending.write(pad);
			}
		} else if (!streamMode && pending.size() % blockSize != 0) {
			throw new ProtocolException("The data is not a whole number of blocks.");
		}
		return drain();
	}

	private byte[] drain() throws Exception {
		byte[] data = pending.toByteArray();
		pending.reset();
		if (streamMode) {
			if (data.length == 0) {
				return data;
			}
			buffer = data;
			processBuffer();
			return buffer == null ? new byte[0] : buffer;
		}
		int whole = data.length - data.length % blockSize;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int ofs = 0; ofs < whole; ofs += blockSize) {
			buffer = new byte[blockSize];
			System.arraycopy(data, ofs, buffer, 0, blockSize);
			if (cipherMode == 1) {
				for (int i = 0; i < blockSize; i++) {
					buffer[i] ^= chain[i];
				}
			}
			processBuffer();
			if (cipherMode == 1) {
				chain = buffer.clone();
			}
			out.write(buffer, 0, buffer.length);
		}
		pending.write(data, whole, data.length - whole);
		return out.toByteArray();
	}
}
