/*
 * Implements RIGHT(text, count), returning the last count characters of the text.
 */
package BelviLin;

public class RightFunction extends BuiltinFunction
{
	public RightFunction()
	{
		super("RIGHT", 12, 2, 2);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception
	{
		super.validateArguments(args);
		// A null in either argument yields null, and a negative count is an error. Example:
		// RIGHT('hello', 3) starts at 5-3=2 and gives llo, while a count of 10 clamps the start to
		// 0 and returns the whole text.
		if (!isNull(args[0]) && !isNull(args[1]))
		{
			String text = ArgUtils.asString(args[0], (String)null);
			int start = -1;
			int count = ArgUtils.asInt(args[1], 0);
			if (count < 0)
			{
				throw FunctionErrors.create("Function", FunctionErrors.message("You must provide a positive number for the characters to count."), new Object[0]);
			}
			else
			{
				start = Math.max(0, text.length() - count);
				return text.substring(start, text.length());
			}
		}
		else
		{
			return null;
		}
	}
}
