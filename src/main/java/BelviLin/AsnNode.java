package BelviLin;

import java.util.Arrays;

// One ASN.1 element: tag and content octets.
class AsnNode {
	public int tag = 4;
	public byte[] content = ByteConstants.EMPTY;

	public void setConstructed(boolean constructed) {
		tag = constructed ? tag | 0x20 : tag & ~0x20;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	// decodes the element at offset; returns the offset after it, or offset itself when it is not complete
	protected int decode(byte[] data, int offset) {
		int end = AsnReader.elementEnd(data, offset, data.length);
		if (end < 0) {
			return offset;
		}
		int[] h = AsnReader.header(data, offset, data.length);
		if (h[0] != tag) {
			throw new EngineException(446, "Unexpected ASN.1 tag " + h[0] + ", expected " + tag);
		}
		AsnReader r = new AsnReader(Arrays.copyOfRange(data, offset, end));
		content = h[2] < 0 ? r.readContent() : Arrays.copyOfRange(data, offset + h[1], end);
		return end;
	}
}
