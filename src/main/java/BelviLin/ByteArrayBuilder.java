package BelviLin;

import java.util.Arrays;

public class ByteArrayBuilder {
	private byte[] buffer = new byte[64];
	private int length = 0;

	private void ensureCapacity(int extra) {
		if (length + extra > buffer.length) {
			buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, length + extra));
		}
	}

	public void append(byte value) {
		ensureCapacity(1);
		buffer[length++] = value;
	}

	public void append(byte[] data) {
		append(data, 0, data.length);
	}

	public void append(byte[] data, int start, int end) {
		int count = end - start;
		ensureCapacity(count);
		System.arraycopy(data, start, buffer, length, count);
		length += count;
	}

	public void appendByte(byte value) {
		append(value);
	}

	public void appendByte(int value, int count) {
		ensureCapacity(count);
		Arrays.fill(buffer, length, length + count, (byte) value);
		length += count;
	}

	public void appendBytes(byte[] data, int offset, int count) {
		append(data, offset, offset + count);
	}

	public byte byteAt(int index) {
		return buffer[index];
	}

	public void clear() {
		length = 0;
	}

	/** Backing array; only the first length() bytes are valid. */
	public byte[] getBuffer() {
		return buffer;
	}

	public byte[] getRawArray() {
		return getBuffer();
	}

	public byte[] toArray() {
		return Arrays.copyOf(buffer, length);
	}

	public byte[] toByteArray() {
		return toArray();
	}

	public int length() {
		return length;
	}

	public void set(byte[] data) {
		set(data, 0, data.length);
	}

	public void set(byte[] data, int offset, int count) {
		clear();
		appendBytes(data, offset, count);
	}

	public byte[] slice(int offset, int count) {
		return Arrays.copyOfRange(buffer, offset, offset + count);
	}

	public byte[] sliceFrom(int offset) {
		return Arrays.copyOfRange(buffer, offset, length);
	}

	public void truncate(int newLength) {
		length = newLength;
	}

	/** Index of the first whole occurrence of pattern in data[from, to), or -1. */
	public static int indexOf(byte[] data, byte[] pattern, int from, int to) {
		for (int i = from; i + pattern.length <= to; i++) {
			if (regionEquals(data, i, pattern, 0, pattern.length)) {
				return i;
			}
		}
		return -1;
	}

	public static boolean regionEquals(byte[] a, int aOffset, byte[] b, int bOffset, int count) {
		return Arrays.equals(a, aOffset, aOffset + count, b, bOffset, bOffset + count);
	}
}
