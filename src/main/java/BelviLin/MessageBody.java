/*
 * Reads one sequence holding a text and, when more follows, a byte field; otherwise data stays
 * null.
 */
package BelviLin;

class MessageBody {
	public String text = "";
	public byte[] data = null;
	
	public void readFrom(AsnReader reader) {
		reader.enterSequence();
		text = reader.readString();
		if (reader.hasMore()) {
			data = reader.readBytes();
		}
		reader.exitSequence();
	}
}
