package BelviLin;

class ProtocolSettings extends AmqpOutcomeBase
{
	public long getOffset()
	{
		return readLong(getField(1), 0L);
	}

	public long getLength()
	{
		return readLong(getField(2), 0L);
	}

	public boolean isEnabled()
	{
		return readBoolean(getField(3), false);
	}

	public DeliveryOutcome getOptions()
	{
		DeliveryOutcome deliveryOutcome = new DeliveryOutcome();
		deliveryOutcome.checkModifiable(getField(4));
		return deliveryOutcome;
	}

	public boolean hasFlag()
	{
		return hasField(2);
	}

	public void setEnabled(boolean isEnabled)
	{
		AmqpValueFlow value = encodeBoolean(isEnabled);
		writeField(value, 0);
	}

	public void setOffset(long offset)
	{
		AmqpValueFlow value = encodeLong(offset);
		writeField(value, 1);
	}

	public void setDebug(boolean isDebug)
	{
		AmqpValueFlow value = encodeBoolean(isDebug);
		writeField(value, 3);
	}

	public void setOptions(DeliveryOutcome options)
	{
		writeField(options, 4);
	}

	public void setSecure(boolean isSecure)
	{
		AmqpValueFlow value = encodeBoolean(isSecure);
		writeField(value, 5);
	}

	public ProtocolSettings()
	{
		boolean isDebug = flagValue(21L);
		setDebug(isDebug);
		encodeInt(192);
		setSecure(true);
	}
}
