/*
 * Reads and writes one ASN.1 sequence holding a sequence value, an algorithm identifier and raw
 * payload bytes, in the same order in both directions.
 */
package BelviLin;

class Record {

	public SequenceValue sequence = new SequenceValue();
	public AlgorithmIdentifier metadata = new AlgorithmIdentifier();
	public byte[] payload = ByteConstants.DEFAULT_BYTES; /* mutable */

	public void readFrom(final AsnReader xi) {
		xi.beginSequence();
		sequence.decode(xi);
		metadata.decode(xi);
		payload = xi.readRawBytes();
		xi.endSequence();
	}

	public void writeTo(final DerWriter xo) {
		xo.beginSequence();
		sequence.encode(xo);
		metadata.encode(xo);
		xo.writeBytes(payload);
		xo.endSequence();
	}
}
