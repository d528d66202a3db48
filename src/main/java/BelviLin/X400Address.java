/*
 * Holds up to three encoded elements read from or written inside one tagged group: a required
 * first element, then optional ones recognised by tags 48 and 49 in that order.
 */
package BelviLin;

class X400Address
{
    public byte[] primary = ByteConstants.DEFAULT_BYTES;
    public byte[] secondary = null;
    public byte[] tertiary = null;

    public void decode(AsnReader reader, int tag)
    {
        reader.begin(tag);

        primary = reader.readElement();
        // The tags are checked only in this order, so a tag-49 element placed first leaves
        // secondary unchanged.
        if (reader.hasMore() && reader.peekTag() == 48)
        {
            secondary = reader.readElement();
        }

        if (reader.hasMore() && reader.peekTag() == 49)
        {
            tertiary = reader.readElement();
        }

        reader.end();
    }

    public void encode(DerWriter writer, int tag)
    {
        writer.begin(tag);
        writer.writeElement(primary);

        // Null elements are omitted, matching decode's optional reads.
        if (secondary != null)
        {
            writer.writeElement(secondary);
        }
        if (tertiary != null)
        {
            writer.writeElement(tertiary);
        }

        writer.end();
    }
}
