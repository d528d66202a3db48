package BelviLin;

import java.io.IOException;
import java.io.OutputStream;

/** Output stream that pushes its bytes through a DeflaterOutputBase into the sink channel; close() finishes the engine. */
public abstract class BaseOutputStream extends OutputStream {
	protected OutputChannel sink;
	protected DeflaterOutputBase engine;
	protected boolean initialized;
	private boolean closed;

	protected abstract void onOpen() throws IOException;

	protected abstract void onClose() throws IOException;

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		closed = true;
		if (initialized) {
			engine.finish();
		}
		onClose();
		sink.close();
	}
}
