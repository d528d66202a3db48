/*
 * Decodes one tagged element from an AsnReader into one of three public fields, chosen by the tag
 * read first.
 */
package BelviLin;

class TaggedValue {
    public Envelope sequence = null;
    public byte[] primitiveValue = null;
    public AsnTaggedSequence taggedSequence = null;

    public void parse(AsnReader reader) {
        int tag = reader.readTag();
        // Tag 128 takes the raw bytes, tag 161 is decoded as an AsnTaggedSequence with the tag
        // passed along, and any other tag is decoded as an Envelope.
        if (tag == 128) {
            primitiveValue = reader.readBytes();
        } else {
            if (tag == 161) {
                taggedSequence = new AsnTaggedSequence();
                taggedSequence.decode(reader, tag);
            } else {
                sequence = new Envelope();
                sequence.decode(reader);
            }

        }
    }
}
