package BelviLin;

/** A scalar SQL function: its SQL name, the java.sql.Types code of its result, and its minimum and maximum argument counts. */
public abstract class BuiltinFunction {
	private final String name;
	private final int type;
	private final int minArgs;
	private final int maxArgs;

	protected BuiltinFunction(String name, int type, int minArgs, int maxArgs) {
		this.name = name;
		this.type = type;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
	}

	public abstract Object evaluate(EvalContext context, Object[] args) throws Exception;

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	protected void checkArgs(Object[] args) throws ReportException2 {
		int count = args == null ? 0 : args.length;
		if (count < minArgs || count > maxArgs) {
			String expected = minArgs == maxArgs ? String.valueOf(minArgs) : minArgs + " to " + maxArgs;
			throw FunctionErrors.create("Function", "The function {0} takes {1} argument(s), but {2} were given.", new Object[] { name, expected, count });
		}
	}

	/** Checks the argument count; with nullCheck, returns false if an argument is NULL (the function's result is then NULL). */
	protected boolean checkArgs(Object[] args, boolean nullCheck) throws ReportException2 {
		checkArgs(args);
		if (nullCheck) {
			for (Object arg : args) {
				if (isNull(arg)) {
					return false;
				}
			}
		}
		return true;
	}

	protected boolean isNull(Object value) {
		return value == null;
	}

	/** A numeric result; NaN and infinities (SQRT(-1), LOG10(0)) are NULL. */
	protected Object toResult(double value) {
		return Double.isNaN(value) || Double.isInfinite(value) ? null : value;
	}

	protected void checkArguments(Object[] args) throws ReportException2 { checkArgs(args); }

	protected void validateArguments(Object[] args) throws ReportException2 { checkArgs(args); }

	protected boolean checkArguments(Object[] args, boolean nullCheck) throws ReportException2 { return checkArgs(args, nullCheck); }

	protected boolean validateArgs(Object[] args, boolean nullCheck) throws ReportException2 { return checkArgs(args, nullCheck); }

	protected boolean isNullArgument(Object value) { return isNull(value); }

	protected Object toValue(double value) { return toResult(value); }
}
