/*
 * LOG10 builtin: one argument, null gives null, otherwise its base-10 logarithm.
 */
package BelviLin;

public class Log10Function extends BuiltinFunction {

	public Log10Function() {
		super("LOG10", 8, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext evalContext, Object[] args)
	throws Exception {
		checkArguments(args);
		if (isNull(args[0])) {
			return null;
		}
		return toResult(Math.log10(ArgUtils.toDouble(args[0], 1.0)));
	}
}
