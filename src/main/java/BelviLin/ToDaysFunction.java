/*
 * Implements TO_DAYS by counting days from the 1582-10-15 cutover and adding 578101, the day
 * number of that date. A null or unconvertible argument gives null, and dates before the cutover
 * are rejected.
 */
package BelviLin;

public class ToDaysFunction extends BuiltinFunction
{
	private static DateHelper gregorianCutover = new DateHelper(1582, 10, 15, 0, 0, 0);
	private static int cutoverDays = 578101; // day number returned for the cutover date
	public ToDaysFunction()
	{
		super("TO_DAYS", 4, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception
	{
		checkArgs(args);
		DateHelper datetime = ArgUtils.toDate(args[0], null);
		if (datetime == null)
			return null;

		// Compared in milliseconds, so any time on the cutover date itself is accepted.
		if (datetime.toMillis() < gregorianCutover.toMillis())
			throw FunctionErrors.create("Function", "The parameter '{0}' shouldn't be earlier than 1582-10-15, since for date earlier than 1582-10-15, the TO_DAYS function is not reliable.", new Object[]{datetime.toString()});

		// A date d days after the cutover returns 578101 + d.
		return (int)datetime.daysSince(gregorianCutover, 0) + cutoverDays;
	}
}
