/*
 * Implements the SQL REVERSE function: a null argument gives null, and any other argument is
 * converted to a string and returned reversed, so "abc" becomes "cba".
 */
package BelviLin;

public class ReverseFunction extends BuiltinFunction
{
	public ReverseFunction()
	{
		super("REVERSE", 12, 1, 1); 
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception
	{
		checkArgs(args);
		if (isNull(args[0]))
			return null;

		String value = ArgUtils.toStringValue(args[0], null);
		// StringBuffer.reverse keeps surrogate pairs together while reversing.
		return new StringBuffer(value).reverse().toString();
	}
}
