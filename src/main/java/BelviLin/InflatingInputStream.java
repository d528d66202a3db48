package BelviLin;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Inflates a zlib-format stream through InflaterStream; prepare() before reading, close() releases the inflater (the source stays open). */
public class InflatingInputStream {
	private final InputStream source;
	private InflaterStream stream;

	public InflatingInputStream(InputStream source) {
		this.source = source;
	}

	public void prepare() {
		stream = new InflaterStream(new FilterInputStream(source) {
			@Override
			public void close() {
			}
		});
	}

	public int read(byte[] b, int off, int len) {
		try {
			return stream.read(b, off, len);
		} catch (IOException e) {
			throw new EngineException(e);
		}
	}

	public void close() {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				throw new EngineException(e);
			}
			stream = null;
		}
	}
}
