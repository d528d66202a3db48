/*
 * Holds one TextMessage in field 0: append stores it, and readItem wraps it back.
 */
package BelviLin;

class PacketBuffer extends AmqpOutcomeBase
{
	public void append(TextMessage item)
	{
      setField(item, 0);
	}

	public TextMessage readItem()
	{
      return TextMessage.wrap(getField(0));
	}

    public PacketBuffer()
    {
        super();
        setDescriptor(makeULong(24L));
        setFormatCode(192);
    }
}
