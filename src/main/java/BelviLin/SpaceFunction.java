/*
 * SPACE with one argument returns null for a null argument; otherwise it returns that many blanks,
 * and a count below 1 gives an empty string.
 */
package BelviLin;

public class SpaceFunction extends BuiltinFunction
{
	public SpaceFunction()
	{
		super("SPACE", 12, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception
	{
		checkArgs(args);

		if (isNull(args[0]))
		{
			return null;
		}

		int length = 0;
		int count = ArgUtils.toInt(args[0], 0);
		String res = "";

		// Create new string;
		for (; count > 0; count--)
		{
			res += ' ';
		}

		return res;
	}
}
