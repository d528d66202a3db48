/*
 * Reads and writes name, flag and data records as ASN.1 sequences through AsnReader and DerWriter,
 * either singly or as a tagged list. The boolean is written only when true and read only when the
 * next tag is 1. A false flag therefore travels as an absent element and reads back as false.
 */
package BelviLin;

import java.util.Vector;

class PropertyRecord {
    public String name = "";
    public boolean flag = false;
    public byte[] data = ByteConstants.EMPTY;

    public void readFrom(AsnReader in) {
        in.beginSequence();
        this.name = in.readString();
        // tag 1 is an optional BOOLEAN
        if (in.peekTag() == 1) {
            this.flag = in.readBoolean();
        } else {
            this.flag = false;
        }
        this.data = in.readOctetString();
        in.endSequence();
    }

    public void writeTo(DerWriter out) {
        out.beginSequence();
        out.writeString(this.name);
        if (this.flag) {
            out.writeBoolean(true);
        }
        out.writeOctetString(this.data);
        out.endSequence();
    }

    public static void readList(AsnReader in, Vector<PropertyRecord> result) {
        // 48 (0x30) is the DER tag for a SEQUENCE, used as the list wrapper when no other tag is
        // given.
        PropertyRecord.readListWithTag(in, 48, result);
    }

    public static void readListWithTag(AsnReader in, int tag, Vector<PropertyRecord> result) {
        in.beginTagged(tag);
        // Reads records until the tagged element is exhausted and appends each one, so entries
        // already in result are kept and an empty list adds nothing.
        while (in.hasMoreElements()) {
            PropertyRecord record = new PropertyRecord();
            record.readFrom(in);
            result.add(record);
        }
        in.endTagged();
    }

    public static void writeList(Vector<PropertyRecord> records, DerWriter os) {
        PropertyRecord.writeListWithTag(records, 48, os);
    }

    public static void writeListWithTag(Vector<PropertyRecord> records, int tag, DerWriter os) {
        os.beginTagged(tag);
        for (int i = 0; i < records.size(); ++i) {
            records.get(i).writeTo(os);
        }
        os.endTagged();
    }
}
