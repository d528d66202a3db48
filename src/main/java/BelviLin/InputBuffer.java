package BelviLin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** In-memory input stream that more bytes can be appended to while it is read. */
public class InputBuffer extends InputStream {
	private byte[] data;
	private int pos;
	private int count;
	private boolean closed;

	public InputBuffer(byte[] initial) {
		data = initial.clone();
		count = data.length;
	}

	public void append(byte[] bytes, int start, int length) throws IOException {
		if (closed) {
			throw new IOException("Stream closed");
		}
		if (count + length > data.length) {
			int live = count - pos;
			byte[] grown = new byte[Math.max(live + length, data.length * 2)];
			System.arraycopy(data, pos, grown, 0, live);
			data = grown;
			pos = 0;
			count = live;
		}
		System.arraycopy(bytes, start, data, count, length);
		count += length;
	}

	@Override
	public int read() {
		return pos < count ? data[pos++] & 0xFF : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		if (len == 0) {
			return 0;
		}
		if (pos >= count) {
			return -1;
		}
		int n = Math.min(len, count - pos);
		System.arraycopy(data, pos, b, off, n);
		pos += n;
		return n;
	}

	@Override
	public int available() {
		return count - pos;
	}

	@Override
	public void close() {
		closed = true;
		data = new byte[0];
		pos = 0;
		count = 0;
	}
}
