/*
 * Reads an algorithm identifier and then the reader's bytes as payload, between begin and end
 * calls on the reader.
 */
package BelviLin;

class MessageBuffer
{
	public AlgorithmIdentifier writer = new AlgorithmIdentifier();
	public byte[] payload = ByteConstants.EMPTY;

	public void encodeTo(AsnReader asnReader)
	{
		asnReader.begin();
		writer.decode(asnReader);
		payload = asnReader.toBytes();
		asnReader.end();
	}
}
