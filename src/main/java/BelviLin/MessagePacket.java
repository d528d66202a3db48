/*
 * readFrom decodes one ASN.1 structure in fixed order: the version, the header in tag 160, the
 * data in tag 161, the status, then the entries. entries is never cleared, so a repeated read
 * accumulates entries.
 */
package BelviLin;

import java.util.Vector;

	class MessagePacket
	{
		public int version = 3;
		public TaggedValue header = new TaggedValue();
		public byte[] data = null;
		public AlgorithmIdentifier status = new AlgorithmIdentifier();
		public Vector<SequenceEntry> entries = new Vector<SequenceEntry>();

		public void readFrom(AsnReader br, int offset)
		{
      br.beginTag(offset);
			version = br.readInteger();

			br.beginTag(160);
			header.parse(br);
			br.endTag();

			br.beginTag(161);
			this.data = br.readOctetString();
			br.endTag();

			status.decode(br);

			br.beginSequence();
			while (br.hasMoreElements())
			{
				SequenceEntry entry = new SequenceEntry();
				entry.decode(br);
				entries.add(entry);
			}
			br.endSequence();

			br.endTag();
		}
	}
