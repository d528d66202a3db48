package BelviLin;

import java.io.ByteArrayOutputStream;

// Streaming content holder: decodeChunk takes the input piece by piece; encode writes the content as one primitive element.
abstract class DataContentBase {
	public int contentTag = 4;
	public byte[] content = ByteConstants.EMPTY;
	public boolean complete = false;
	private final ByteArrayOutputStream collected = new ByteArrayOutputStream();

	public void appendContent(byte[] data, int offset, int length) {
		collected.write(data, offset, length);
		content = collected.toByteArray();
	}

	public void encode(AsnEncoder out) {
		out.writeEncoded(DerWriter.wrap(contentTag, content));
	}

	// returns how many bytes of this chunk were taken
	public abstract int decodeChunk(byte[] data, int length);
}
