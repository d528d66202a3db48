package BelviLin;

import java.io.ByteArrayOutputStream;

// Output buffer of the streaming ASN.1 codecs: collects encoded elements and, when a tag is set, wraps them in it.
class AsnEncoder {
	private ByteArrayOutputStream content = new ByteArrayOutputStream();
	private int tag = -1;
	private boolean indefinite = false;

	public void writeEncoded(byte[] data) {
		content.writeBytes(data);
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setIndefiniteLength(boolean indefinite) {
		this.indefinite = indefinite;
	}

	// wraps what was written so far in the given tag
	public void wrapWithTag(int tag) {
		byte[] inner = content.toByteArray();
		content = new ByteArrayOutputStream();
		content.writeBytes(DerWriter.wrap(tag, inner));
	}

	public byte[] toByteArray() {
		byte[] inner = content.toByteArray();
		if (tag < 0) {
			return inner;
		}
		if (!indefinite) {
			return DerWriter.wrap(tag, inner);
		}
		byte[] r = new byte[inner.length + 4];
		r[0] = (byte) tag;
		r[1] = (byte) 0x80;
		System.arraycopy(inner, 0, r, 2, inner.length);
		return r;
	}

	public void write(byte[] data) { writeEncoded(data); }
	public void setLength(int tag) { setTag(tag); }
	public byte[] toBytes() { return toByteArray(); }
}
