package BelviLin;

public class MonthNameFunction extends BuiltinFunction
{
	private static String[] MONTH_NAMES = { "January", "February", "March",
		"April", "May", "June", "July", "August", "September", "October",
		"November", "December" };

	public MonthNameFunction()
	{
		super("MONTHNAME", 12, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext ctx, Object[] args) throws Exception
	{
		if (isNull(args[0]) || ArgUtils.asString(args[0], (String)null).length() <= 0)
			return null;

		DateHelper date = (args[0] instanceof DateHelper ?
				(DateHelper)args[0] :
				ArgUtils.asDate(args[0], (DateHelper)null));

		return MONTH_NAMES[date.getMonth() - 1];
	}

}
