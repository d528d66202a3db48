/*
 * Implements STARTSWITH: returns 1 when the first argument's text begins with the second and 0
 * otherwise, or null when checkArgs rejects the arguments.
 */
package BelviLin;

public class StartsWithFunction extends BuiltinFunction
{

	public StartsWithFunction()
	{
		super("STARTSWITH", 4, 2, 2);
	}
	
	@Override
	public Object evaluate(EvalContext cx, Object[] args) throws Exception
	{
		if (!checkArgs(args, true))
		{
			return null;
		}
		
		String text = ArgUtils.asString(args[0], "");
		String start = ArgUtils.asString(args[1], "");
		
		if (cx.isCaseSensitive())
		{
			return (text.startsWith(start)) ? 1 : 0;
		}
		else
		{
			// In case-insensitive mode, a match of either the lowercased forms or the uppercased
			// forms counts.
			boolean v1 = text.toLowerCase().startsWith(start.toLowerCase());
			boolean v2 = text.toUpperCase().startsWith(start.toUpperCase());
			return (v1 || v2) ? 1 : 0;
		}
	}
	
}
