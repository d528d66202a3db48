/*
 * Holds general-name records, raw payload bytes and an optional trailer, read from an AsnReader
 * and written to a DerWriter in the same order under a type tag that defaults to 48.
 */
package BelviLin;

import java.util.Vector;

class RecordBundle {
	public Vector<GeneralName> records = new Vector<GeneralName>();
	public byte[] payload = ByteConstants.EMPTY;
	/**
	 * null means no trailer; read sets it only when one is present and write emits it only when
	 * non-null.
	 */
	public byte[] trailer = null;

	public void read(AsnReader reader) {
		read(reader, 48);
	}

	public void read(AsnReader reader, int typeTag) {
		reader.expectTag(typeTag);

		GeneralName.decodeSequence(reader, records);

		payload = reader.readBytes();

		if (reader.hasTrailer())
			trailer = reader.readTrailer();

		reader.end();
	}

	public void write(DerWriter writer) {
		write(writer, 48);
	}

	public void write(DerWriter writer, int typeTag) {
		writer.writeTag(typeTag);

		GeneralName.encodeSequence(records, writer);

		writer.writeRaw(payload);

		if (trailer != null)
			writer.writeTrailer(trailer);

		writer.end();
	}

	public void addEntries(Vector<AttributeTypeAndValue> items) {
		GeneralName record = new GeneralName();
		record.directoryName = new DirectoryName();
		record.directoryName.items = items;
		records.add(record);
	}
}
