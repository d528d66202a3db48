package BelviLin;

import java.util.Arrays;

// Incremental decoder of one ASN.1 element (length holds its tag). decode is called again with the same,
// grown buffer at the returned offset until done. Subclasses decode the content themselves by
// overriding skipBytes to stay after the header, then call decodeRemainder.
class DecoderBase {
	public int length = 48;
	public boolean done = false;
	public byte[] content = ByteConstants.EMPTY;
	private boolean started = false;
	private boolean indefinite = false;
	private int contentStart = 0;
	private int contentEnd = -1;

	public int decode(byte[] in, int offset) {
		if (done || started) {
			return offset;
		}
		int[] h = AsnReader.header(in, offset, in.length);
		if (h == null) {
			return offset;
		}
		int start = offset + h[1];
		indefinite = h[2] < 0;
		contentEnd = indefinite ? -1 : start + h[2];
		int next = skipBytes(in, start);
		if (next < 0) {
			return offset;
		}
		length = h[0];
		started = true;
		contentStart = start;
		return next == contentEnd ? decodeRemainder(in, next) : next;
	}

	// ends the element once its content is read up to offset
	public int decodeRemainder(byte[] in, int offset) {
		int end = indefinite ? offset : contentEnd;
		if (indefinite) {
			if (offset + 2 > in.length) {
				return offset;
			}
			if (in[offset] != 0 || in[offset + 1] != 0) {
				throw new EngineException(446, "Missing end of contents");
			}
			offset += 2;
		} else {
			offset = contentEnd;
		}
		content = Arrays.copyOfRange(in, contentStart, end);
		done = true;
		return offset;
	}

	public void encode(EncodingBuffer out) {
		out.write(DerWriter.wrap(length, content));
	}

	// skips the content; -1 while it is incomplete
	protected int skipBytes(byte[] in, int offset) {
		if (contentEnd < 0) {
			int q = offset;
			while (true) {
				if (q + 2 > in.length) {
					return -1;
				}
				if (in[q] == 0 && in[q + 1] == 0) {
					contentEnd = q;
					return q;
				}
				q = AsnReader.elementEnd(in, q, in.length);
				if (q < 0) {
					return -1;
				}
			}
		}
		return contentEnd <= in.length ? contentEnd : -1;
	}
}
