package BelviLin;

import java.io.IOException;
import java.io.OutputStream;

public class OutputSink {
	private final OutputStream stream;

	public OutputSink(OutputStream stream) {
		this.stream = stream;
	}

	public OutputStream getStream() {
		return stream;
	}

	public void write(byte[] buffer, int offset, int length) {
		try {
			stream.write(buffer, offset, length);
		} catch (IOException e) {
			throw new EngineException(e);
		}
	}
}
