package BelviLin;

import java.io.IOException;
import java.io.OutputStream;

/** Writes to the target stream and hands the same bytes to the sink; either may be null. */
public class SinkStream extends OutputChannel {
	private final OutputStream target;
	private final ByteSink sink;

	public SinkStream(OutputStream target, ByteSink sink) {
		this.target = target;
		this.sink = sink;
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (target != null) {
			target.write(b, off, len);
		}
		if (sink != null) {
			sink.receive(b, off, len);
		}
	}

	@Override
	public void flush() throws IOException {
		if (target != null) {
			target.flush();
		}
	}

	@Override
	public void close() throws IOException {
		if (target != null) {
			target.close();
		}
	}
}
