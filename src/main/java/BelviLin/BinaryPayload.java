/*
 * Carries a string and a byte array and moves them in and out of one versioned struct, reading and
 * writing in the same order: text, then bytes.
 */
package BelviLin;

class BinaryPayload {
    public String text = "";
    public byte[] data = SharedConstants.DEFAULT_BYTE_ARRAY;

    public void readFrom(AsnReader reader, int version) {
        reader.beginStruct(version);
        this.text = reader.readString();
        this.data = reader.readBytes();
        reader.endStruct();
    }

    public void writeTo(DerWriter writer, int version) {
        writer.beginStruct(version);
        writer.writeString(this.text);
        writer.writeBytes(this.data);
        writer.endStruct();
    }
}
