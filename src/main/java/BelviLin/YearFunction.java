package BelviLin;

public class YearFunction extends BuiltinFunction
{
	public YearFunction()
	{
		super("YEAR", 4, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception
	{
		checkArgs(args);

		// If parameter is NULL...
		if (isNull(args[0]))
		{
			// Bail out...
			return null;
		}

		// Now we are ready to obtain the date part.
		return ArgUtils.toDate(args[0], new DateHelper()).getYear();
	}
}
