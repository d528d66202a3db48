package BelviLin;

class BinaryPayload {
    public String text = "";
    public byte[] data = SharedConstants.DEFAULT_BYTE_ARRAY;

    public void readFrom(PayloadReader reader, int version) {
        reader.beginStruct(version);
        this.text = reader.readString();
        this.data = reader.readBytes();
        reader.endStruct();
    }

    public void writeTo(PayloadWriter writer, int version) {
        writer.beginStruct(version);
        writer.writeString(this.text);
        writer.writeBytes(this.data);
        writer.endStruct();
    }
}
