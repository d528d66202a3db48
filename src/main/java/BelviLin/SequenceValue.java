package BelviLin;

// An ASN.1 element kept as its raw DER bytes (decode reads it whole, encode writes it back unchanged).
class SequenceValue {
	public byte[] encoded = ByteConstants.EMPTY;

	public void decode(AsnReader reader) {
		encoded = reader.readElement();
	}

	public void decode(AsnReader reader, int tag) {
		if (reader.peekTag() != tag) {
			throw new EngineException(446, "Unexpected ASN.1 tag " + reader.peekTag() + ", expected " + tag);
		}
		encoded = reader.readElement();
	}

	public void encode(DerWriter writer) {
		writer.writeRaw(encoded);
	}

	public void encode(DerWriter writer, int tag) {
		writer.writeRaw(encoded);
	}
}
