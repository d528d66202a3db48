package BelviLin;

// Incremental codec of a constructed element with three leading fields; subclasses decode the rest in decodeContent.
class CompositeCodec {
	public int tag = 48;
	public boolean decoded = false;
	protected CodecParent parent = null;
	protected OptionalCodec firstField = new OptionalCodec();
	protected OptionalCodec secondField = new OptionalCodec();
	protected OptionalCodec thirdField = new OptionalCodec();
	private boolean headerRead = false;
	private int end = -1;

	public CompositeCodec() {
	}

	public CompositeCodec(CodecParent parent) {
		this.parent = parent;
	}

	public void encode(OutputBuffer out) {
		OutputBuffer inner = new OutputBuffer();
		firstField.encode(inner);
		secondField.encode(inner);
		thirdField.encode(inner);
		inner.wrapWithTag(tag);
		out.write(inner.toByteArray());
	}

	// call again with the grown buffer at the returned offset until decoded
	public int decode(byte[] buffer, int offset) {
		if (decoded) {
			return offset;
		}
		if (!headerRead) {
			int[] h = AsnReader.header(buffer, offset, buffer.length);
			if (h == null) {
				return offset;
			}
			if (h[0] != tag) {
				throw new EngineException(446, "Unexpected ASN.1 tag " + h[0] + ", expected " + tag);
			}
			offset += h[1];
			end = h[2] < 0 ? -1 : offset + h[2];
			headerRead = true;
		}
		return decodeContent(buffer, offset);
	}

	protected int decodeContent(byte[] buffer, int offset) {
		offset = firstField.decode(buffer, offset);
		offset = secondField.decode(buffer, offset);
		offset = thirdField.decode(buffer, offset);
		return thirdField.decoded ? finishDecode(buffer, offset) : offset;
	}

	// closes the element once all fields are read; returns offset unchanged while more input is needed
	protected int finishDecode(byte[] buffer, int offset) {
		if (end >= 0) {
			if (offset < end) {
				return offset;
			}
		} else {
			if (offset + 2 > buffer.length) {
				return offset;
			}
			if (buffer[offset] != 0 || buffer[offset + 1] != 0) {
				throw new EngineException(446, "Unexpected ASN.1 element at " + offset);
			}
			offset += 2;
		}
		decoded = true;
		return offset;
	}

	protected int peekTag(byte[] buffer, int offset) {
		return buffer[offset] & 0xFF;
	}
}
