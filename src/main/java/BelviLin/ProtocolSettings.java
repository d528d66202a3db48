/*
 * Described list with descriptor 21 and format code 192; getters read fields 1 to 4 with defaults,
 * and setters write fields 0, 1, 3, 4 and 5.
 */
package BelviLin;

class ProtocolSettings extends AmqpOutcomeBase
{
	public long getOffset()
	{
		// toLong falls back to 0 for field 1.
		return toLong(getField(1), 0L);
	}

	public long getLength()
	{
		return toLong(getField(2), 0L);
	}

	public boolean isEnabled()
	{
		return toBoolean(getField(3), false);
	}

	public DeliveryOutcome getOptions()
	{
		DeliveryOutcome deliveryOutcome = new DeliveryOutcome();
		deliveryOutcome.copyFrom(getField(4));
		return deliveryOutcome;
	}

	public boolean hasFlag()
	{
		// Reports only whether field 2 is present, not its value.
		return hasField(2);
	}

	public void setEnabled(boolean isEnabled)
	{
		AmqpOutcomeBase value = encodeBoolean(isEnabled);
		setField(value, 0);
	}

	public void setOffset(long offset)
	{
		AmqpOutcomeBase value = encodeLong(offset);
		setField(value, 1);
	}

	public void setDebug(boolean isDebug)
	{
		AmqpOutcomeBase value = encodeBoolean(isDebug);
		setField(value, 3);
	}

	public void setOptions(DeliveryOutcome options)
	{
		setField(options, 4);
	}

	public void setSecure(boolean isSecure)
	{
		AmqpOutcomeBase value = encodeBoolean(isSecure);
		setField(value, 5);
	}

	public ProtocolSettings()
	{
		// Descriptor and format are set before setSecure, so each new instance already holds true
		// in field 5.
		setDescriptor(makeULong(21L));
		setFormatCode(192);
		setSecure(true);
	}
}
