package BelviLin;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Inflates a zlib-format stream; prepare() before reading, close() releases the inflater (the source stays open). */
public class InflatingInputStream {
	private final InputStream source;
	private final byte[] buffer = new byte[4096];
	private Inflater inflater;

	public InflatingInputStream(InputStream source) {
		this.source = source;
	}

	public void prepare() {
		inflater = new Inflater();
	}

	public int read(byte[] b, int off, int len) {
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
					throw new EngineException("Preset dictionary not supported");
				}
				int got = source.read(buffer);
				if (got < 0) {
					throw new EngineException("Unexpected end of compressed data");
				}
				inflater.setInput(buffer, 0, got);
			}
		} catch (IOException | DataFormatException e) {
			throw new EngineException(e);
		}
	}

	public void close() {
		if (inflater != null) {
			inflater.end();
			inflater = null;
		}
	}
}
