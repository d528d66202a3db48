/*
 * Config with no added behaviour; the no-argument constructor passes a null source to the base.
 */
package BelviLin;

public class DefaultConfig extends ConfigBase
{	
	public DefaultConfig()
	{
		this(null);
	}
	
	public DefaultConfig(ConfigSource source)
	{
		super(source);
	}
}
