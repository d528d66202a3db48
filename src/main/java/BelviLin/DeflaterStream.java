package BelviLin;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

/** Deflating output stream; flush() emits a sync flush, close() finishes the stream. */
public class DeflaterStream extends OutputStream {
	private final OutputStream out;
	private final byte[] buffer = new byte[4096];
	private Deflater deflater;
	private boolean rawMode;
	private int level = Deflater.DEFAULT_COMPRESSION;

	public DeflaterStream(OutputStream out) {
		this.out = out;
	}

	public void setRawMode(boolean raw) {
		rawMode = raw;
	}

	public void setLevel(int level) {
		this.level = level;
		if (deflater != null) {
			deflater.setLevel(level);
		}
	}

	private Deflater deflater() {
		if (deflater == null) {
			deflater = new Deflater(level, rawMode);
		}
		return deflater;
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		Deflater d = deflater();
		d.setInput(b, off, len);
		while (!d.needsInput()) {
			out.write(buffer, 0, d.deflate(buffer, 0, buffer.length, Deflater.NO_FLUSH));
		}
	}

	@Override
	public void flush() throws IOException {
		Deflater d = deflater();
		int n;
		do {
			n = d.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH);
			out.write(buffer, 0, n);
		} while (n == buffer.length);
		out.flush();
	}

	@Override
	public void close() throws IOException {
		if (deflater == null) {
			return;
		}
		deflater.finish();
		while (!deflater.finished()) {
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		deflater = null;
		out.close();
	}
}
