package BelviLin;

import java.util.Arrays;

// received bytes waiting to be parsed into frames
public class ByteQueue {
	private byte[] data = new byte[0];

	public int size() {
		return data.length;
	}

	public void append(byte[] bytes) {
		byte[] joined = Arrays.copyOf(data, data.length + bytes.length);
		System.arraycopy(bytes, 0, joined, data.length, bytes.length);
		data = joined;
	}

	public byte[] peek(int offset, int length) {
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	public void remove(int offset, int length) {
		byte[] rest = new byte[data.length - length];
		System.arraycopy(data, 0, rest, 0, offset);
		System.arraycopy(data, offset + length, rest, offset, data.length - offset - length);
		data = rest;
	}
}
