package BelviLin;

class PacketBuffer extends AmqpOutcomeBase
{
	public void append(TextMessage item)
	{
      setElement(item, 0);
	}

	public TextMessage readItem()
	{
      return TextMessage.wrap(getElement(0));
	}

    public PacketBuffer()
    {
        super();
        setTag(createTag(24L));
        setTagClass(192);
    }
}
