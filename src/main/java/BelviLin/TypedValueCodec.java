package BelviLin;

import java.util.Hashtable;

/**
 * Described list of typed fields: strings in fields 0 and 1,
 * numbers in fields 2 to 4 and a map in field 9.
 */
class TypedValueCodec extends AmqpOutcomeBase {



    public long readUInt32() {
        return toLong(getField(2), 4294967295L);
    }

    public int readUInt16() {
        return asInt(getField(3), 65535);
    }

    public long readInt64() {
        return toLong(getField(4), 0L);
    }

    public Hashtable readMap() {
        return readMap(getField(9));
    }

    public void writeString(String s) {
        setField(encodeString(s), 0);
    }

    public void writeRef(String s) {
        setField(encodeString(s), 1);
    }

    public void writeSignedLong(long v) {
        setField(encodeLong(v), 2);
    }

    public void writeInt(int v) {
        setField(encodeInt(v), 3);
    }

    public void writeUnsignedLong(long v) {
        setField(encodeLong(v), 4);
    }

    /** Sets the type descriptor and the list format code. */
    public TypedValueCodec() {
        setDescriptor(makeULong(16L));
        setFormatCode(192);
    }
}
