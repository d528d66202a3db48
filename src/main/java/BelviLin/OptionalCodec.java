package BelviLin;

import java.util.Arrays;

// One element of a CompositeCodec, kept as tag and content octets; may be marked absent.
class OptionalCodec {
	public int tag = 48;
	public boolean decoded = false;
	public byte[] content = ByteConstants.EMPTY;
	private boolean present = true;

	public void setPresent(boolean present) {
		this.present = present;
	}

	public boolean isPresent() {
		return present;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void encode(OutputBuffer out) {
		out.write(DerWriter.wrap(tag, content));
	}

	// decodes the element at offset when it is complete; returns the offset after it, else offset
	public int decode(byte[] in, int offset) {
		if (decoded) {
			return offset;
		}
		int end = AsnReader.elementEnd(in, offset, in.length);
		if (end < 0) {
			return offset;
		}
		int[] h = AsnReader.header(in, offset, in.length);
		tag = h[0];
		content = h[2] < 0 ? Arrays.copyOfRange(in, offset + h[1], end - 2) : Arrays.copyOfRange(in, offset + h[1], end);
		decoded = true;
		return end;
	}
}
