/*
 * Models a delivery outcome as a described value. encode turns the writable state field and its
 * settings into a descriptor code plus fields, while the getters read back from the base value's
 * descriptor and fields, not from those settings. The reject and modified setters work only while
 * setInEventHandler(true) is in effect; setState is not guarded. reset restores every setting to
 * its default, including ACCEPTED and leaving the event handler.
 */
package BelviLin;

class DeliveryOutcome extends AmqpOutcomeBase
{
	public final static int NONE      = -1;
	public final static int ACCEPTED  = 0;
	public final static int REJECTED  = 1;
	public final static int RELEASED  = 2;
	public final static int MODIFIED  = 3;
	public final static int DEFAULT   = 4;

	private String rejectCondition = "";
	private String rejectDescription = "";
	private boolean modifiedDeliveryFailed = false;
	private boolean undeliverableHere = false;
	private String messageAnnotations = "";
	private int state = ACCEPTED;
	private boolean inEventHandler = false;

	public int getState()
	{
		// Codes 0x23 to 0x27 map to DEFAULT, ACCEPTED, REJECTED, RELEASED and MODIFIED; any other
		// code gives NONE.
		int valType = (int)getDescriptor().getCode();

		switch(valType)
		{
			case 0x23:
				return DEFAULT;
			case 0x24:
				return ACCEPTED;
			case 0x25:
				return REJECTED;
			case 0x26:
				return RELEASED;
			case 0x27:
				return MODIFIED;
		}

		return NONE;
	}

	@Override
	public byte[] encode()
	{
		// ACCEPTED and RELEASED carry no fields and share one format code; REJECTED and MODIFIED
		// set fields and share another. DEFAULT and NONE match no case, so the base encodes
		// whatever descriptor and fields it already holds.
		switch(state)
		{
			case ACCEPTED:
				setDescriptor(makeULong(0x24L));
				setFormatCode(0x45);
				break;
			case REJECTED:
				setDescriptor(makeULong(0x25L));
				setFormatCode(0xC0);
				setField(new TextMessage(rejectCondition, rejectDescription), 0);
				break;
			case RELEASED:
				setDescriptor(makeULong(0x26L));
				setFormatCode(0x45);
				break;
			case MODIFIED:
				setDescriptor(makeULong(0x27L));
				setFormatCode(0xC0);
				setField(encodeBoolean(modifiedDeliveryFailed), 0);
				setField(encodeBoolean(undeliverableHere), 1);
				// Annotations are optional: an empty string writes only fields 0 and 1. A
				// non-empty string must parse into a valid value, or encoding fails with error
				// 202.
				if(!StringEncoder.isNullOrEmpty(messageAnnotations))
				{
					AmqpOutcomeBase aoc = new AmqpOutcomeBase();
					aoc.parseJson(messageAnnotations);
					if(aoc.isValid())
						setField(aoc, 2);
					else
						throw new EngineException(202, "Invalid JSON supplied for modified message annotations.");
				}
				break;
		}

		return super.encode();
	}

	@Override
	public void reset()
	{
		super.reset();
		rejectCondition = "";
		rejectDescription = "";
		modifiedDeliveryFailed = false;
		undeliverableHere = false;
		messageAnnotations = "";
		state = ACCEPTED;
		inEventHandler = false;
	}

	public void setRejectCondition(String newVal)
	{
		String propName = "RejectErrorCondition";
		checkModifiable(propName);
		rejectCondition = newVal;
	}

	public void setRejectDescription(String newVal)
	{
		String propName = "RejectErrorDescription";
		checkModifiable(propName);
		rejectDescription = newVal;
	}

	public void setModifiedDeliveryFailed(boolean newVal)
	{
		String propName = "ModifiedDeliveryFailed";
		checkModifiable(propName);
		modifiedDeliveryFailed = newVal;
	}

	public void setUndeliverableHere(boolean newVal)
	{
		String propName = "ModifiedUndeliverableHere";
		checkModifiable(propName);
		undeliverableHere = newVal;
	}

	public void setMessageAnnotations(String newVal)
	{
		String propName = "ModifiedMessageAnnotations";
		checkModifiable(propName);
		messageAnnotations = newVal;
	}

	public void setState(int newVal)
	{
		state = newVal;
	}

	public String getRejectCondition()
	{
		// Only a REJECTED descriptor carries the condition in field 0. Other states, or a field
		// that does not wrap as a TextMessage, yield an empty string.
		if(getState() != REJECTED) return "";
		TextMessage tm = TextMessage.wrap(getField(0));
		if(tm == null) return "";
		return tm.getName();
	}

	public String getRejectDescription()
	{
		if(getState() != REJECTED) return "";
		TextMessage tm = TextMessage.wrap(getField(0));
		if(tm == null) return "";
		return tm.getDescription();
	}

	public boolean isModifiedDeliveryFailed()
	{
		return (getState() == MODIFIED) ? getField(0).getBoolean() : false;
	}

	public boolean isUndeliverableHere()
	{
		return (getState() == MODIFIED) ? getField(1).getBoolean() : false;
	}

	public String getMessageAnnotations(boolean encoded)
	{
		return (getState() == MODIFIED) ? getField(2).toJson(encoded) : "";
	}

	public void setInEventHandler(boolean newVal)
	{
		inEventHandler = newVal;
	}

	/**
	 * Throws error 606 naming the property unless setInEventHandler(true) was called.
	 */
	private void checkModifiable(String p)
	{
		if(!inEventHandler)
			throw new EngineException(606, p + " cannot be set outside of the MessageIn event handler.");
	}
}
