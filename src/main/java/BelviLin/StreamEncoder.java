package BelviLin;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Base64;

/** Base64 encoder with CRLF line breaks every lineWidth chars (none if lineWidth < 4); output goes to the filter at offset 0. */
public class StreamEncoder {
	private final OutputStream encoder;

	public StreamEncoder(Object owner, int lineWidth, EncodingFilter filter, int bufferSize) {
		OutputStream toFilter = new OutputStream() {
			@Override
			public void write(int b) {
				filter.write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				if (len > 0) {
					filter.write(off == 0 ? b : Arrays.copyOfRange(b, off, off + len), 0, len);
				}
			}
		};
		Base64.Encoder base64 = Base64.getMimeEncoder(lineWidth, new byte[] { '\r', '\n' });
		encoder = base64.wrap(new BufferedOutputStream(toFilter, Math.max(bufferSize, 4)));
	}

	public void write(int value) throws IOException {
		encoder.write(value);
	}

	public void finish() throws IOException {
		encoder.close();
	}
}
