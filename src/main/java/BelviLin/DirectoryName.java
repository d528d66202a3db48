package BelviLin;

import java.util.Vector;

// X.501 Name: SEQUENCE OF RDN (SET OF AttributeTypeAndValue); each item is written in its own RDN.
class DirectoryName {
	public Vector<AttributeTypeAndValue> items = new Vector<>();

	public void decode(AsnReader reader) {
		items = new Vector<>();
		reader.enter(48);
		while (reader.hasMore()) {
			reader.enter(49);
			while (reader.hasMore()) {
				AttributeTypeAndValue item = new AttributeTypeAndValue();
				item.decode(reader);
				items.add(item);
			}
			reader.exit();
		}
		reader.exit();
	}

	public void encode(DerWriter writer) {
		writer.begin(48);
		for (AttributeTypeAndValue item : items) {
			writer.begin(49);
			item.encode(writer);
			writer.end();
		}
		writer.end();
	}
}
