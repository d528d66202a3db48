package BelviLin;

import java.util.Arrays;

// big-endian read/write buffer; reads from a given array, or grows while writing
class FrameBuffer {
	private byte[] data;
	public int position;
	public int limit;

	public FrameBuffer() {
		this.data = new byte[64];
	}

	public FrameBuffer(byte[] data) {
		this.data = data;
		this.limit = data.length;
	}

	public int remaining() {
		return limit - position;
	}

	public int readByte() {
		return readBytes(1)[0];
	}

	public int readShort() {
		return StringEncoder.toInt(readBytes(2), 0, 2);
	}

	public int readInt() {
		return StringEncoder.toInt(readBytes(4), 0, 4);
	}

	public byte[] readBytes(int count) {
		if (count < 0 || count > remaining())
			throw new EngineException(601, "Malformed frame; unexpected end of data.");
		byte[] result = Arrays.copyOfRange(data, position, position + count);
		position += count;
		return result;
	}

	public void write(byte[] bytes) {
		if (limit + bytes.length > data.length)
			data = Arrays.copyOf(data, Math.max(data.length * 2, limit + bytes.length));
		System.arraycopy(bytes, 0, data, limit, bytes.length);
		limit += bytes.length;
	}

	public void writeByte(int value) {
		write(new byte[] { (byte) value });
	}

	public void writeShort(int value) {
		write(new byte[] { (byte) (value >> 8), (byte) value });
	}

	public void writeInt(int value) {
		write(new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value });
	}

	public void writeUInt32At(int offset, long value) {
		for (int i = 0; i < 4; i++)
			data[offset + i] = (byte) (value >> (24 - 8 * i));
	}

	public byte[] toByteArray() {
		return Arrays.copyOf(data, limit);
	}
}
