package BelviLin;

class TextFieldRecord extends AmqpOutcomeBase
{

	public TextFieldRecord()
	{
		setDescriptor(makeULong(41L));
		setFormatCode(192);
	}

	// Field 0
	public void setText(String value)
	{
		setField(encodeString(value), 0);
	}

	// Field 1
	public void setNumber(long value)
	{
		setField(encodeLong(value), 1);
	}

}
