package BelviLin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Growing byte buffer of a reply body; getBuffer() returns what arrived since its last call. */
public class ResponseBuffer {
	private byte[] data = new byte[4096];
	private int size, position;

	public void append(byte[] bytes) {
		if (size + bytes.length > data.length) {
			data = Arrays.copyOf(data, Math.max(data.length * 2, size + bytes.length));
		}
		System.arraycopy(bytes, 0, data, size, bytes.length);
		size += bytes.length;
	}
	public void write(byte[] bytes) { append(bytes); }

	public int size() { return size; }

	/** Drops length bytes at offset. */
	public void discard(int offset, int length) throws ReportException2 {
		if (offset < 0 || length < 0 || offset > size) {
			throw new ReportException2("500", "Invalid buffer range " + offset + "+" + length);
		}
		length = Math.min(length, size - offset);
		System.arraycopy(data, offset + length, data, offset, size - offset - length);
		size -= length;
		position = Math.min(position, size);
	}

	public void setPosition(int position) { this.position = position; }

	public byte[] getBuffer() {
		byte[] bytes = Arrays.copyOfRange(data, position, size);
		position = size;
		return bytes;
	}

	public byte[] toByteArray() { return Arrays.copyOf(data, size); }
	public String getString() { return new String(data, 0, size, StandardCharsets.UTF_8); }
	@Override
	public String toString() { return getString(); }
}
