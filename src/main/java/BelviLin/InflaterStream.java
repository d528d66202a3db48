package BelviLin;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Inflating input stream; in non-blocking mode read() returns 0 once the available input is used up. */
public class InflaterStream extends InputStream {
	private final InputStream in;
	private final byte[] buffer = new byte[4096];
	private Inflater inflater;
	private boolean rawMode;
	private boolean nonBlocking;

	public InflaterStream(InputStream in) {
		this.in = in;
	}

	public void setRawMode(boolean raw) {
		rawMode = raw;
	}

	public void setNonBlocking(boolean value) {
		nonBlocking = value;
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int n = read(one, 0, 1);
		return n > 0 ? one[0] & 0xFF : n == 0 ? -1 : n;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (inflater == null) {
			inflater = new Inflater(rawMode);
		}
		try {
			while (true) {
				int n = inflater.inflate(b, off, len);
				if (n > 0 || len == 0) {
					return n;
				}
				if (inflater.finished()) {
					return -1;
				}
				if (inflater.needsDictionary()) {
					throw new IOException("Preset dictionary not supported");
				}
				int want = buffer.length;
				if (nonBlocking) {
					want = Math.min(want, in.available());
					if (want <= 0) {
						return 0;
					}
				}
				int got = in.read(buffer, 0, want);
				if (got < 0) {
					if (nonBlocking) {
						return 0;
					}
					throw new EOFException("Unexpected end of compressed data");
				}
				inflater.setInput(buffer, 0, got);
			}
		} catch (DataFormatException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public void close() throws IOException {
		if (inflater != null) {
			inflater.end();
			inflater = null;
		}
		in.close();
	}
}
