/*
 * Outcome descriptor preset with a fixed descriptor code and format code.
 */
package BelviLin;

class DefaultConfig2 extends AmqpOutcomeBase
{
	public DefaultConfig2()
	{
		this.setDescriptor(makeULong(112L));
		this.setFormatCode(192);
	}
}
