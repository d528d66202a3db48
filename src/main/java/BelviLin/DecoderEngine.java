package BelviLin;

/** Deflate-order (LSB first) bit writer with a byte queue that the codec drains. */
public class DecoderEngine {
	private final ByteArrayBuilder queue = new ByteArrayBuilder();
	private int readPos;
	private int bitBuffer;
	int bitCount;

	public void reset() {
		queue.clear();
		readPos = 0;
		bitBuffer = 0;
		bitCount = 0;
	}

	public boolean isDrained() {
		return readPos == queue.length();
	}

	public int drain(byte[] output, int offset, int count) {
		int n = Math.min(count, queue.length() - readPos);
		System.arraycopy(queue.getBuffer(), readPos, output, offset, n);
		readPos += n;
		if (readPos == queue.length()) {
			queue.clear();
			readPos = 0;
		}
		return n;
	}

	public void writeBits(int value, int count) {
		bitBuffer |= (value & ((1 << count) - 1)) << bitCount;
		bitCount += count;
		while (bitCount >= 8) {
			queue.append((byte) bitBuffer);
			bitBuffer >>>= 8;
			bitCount -= 8;
		}
	}

	public void alignToByte() {
		if (bitCount > 0) {
			queue.append((byte) bitBuffer);
		}
		bitBuffer = 0;
		bitCount = 0;
	}
}
