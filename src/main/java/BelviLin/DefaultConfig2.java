package BelviLin;

class DefaultConfig2 extends AmqpOutcomeBase
{
	public DefaultConfig2()
	{
		this.setDescriptor(toUnsignedLong(112L));
		this.setFormatCode(192);
	}
}
