package BelviLin;

import java.io.IOException;
import java.io.InputStream;

public class ReadableStream {
	private final InputStream source;

	public ReadableStream(InputStream source) {
		this.source = source;
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		return source.read(buffer, offset, length);
	}

	public InputStream getSource() {
		return source;
	}
}
