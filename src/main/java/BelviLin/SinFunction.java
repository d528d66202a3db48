/*
 * Built-in SIN: a null argument gives null; otherwise the argument, converted to double with 0.0
 * as fallback, is taken in radians by Math.sin.
 */
package BelviLin;

public class SinFunction extends BuiltinFunction
{
	public SinFunction()
	{
		super( "SIN", 8, 1, 1 );
	}

	@Override
	public Object evaluate( EvalContext ec, Object[] args ) throws Exception
	{
		checkArgs(args);
		
		if(isNull( args[0]))
			return null;

		return Math.sin(ArgUtils.toDouble(args[0], 0.0));
    }
}
