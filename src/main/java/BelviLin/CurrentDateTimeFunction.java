package BelviLin;

public class CurrentDateTimeFunction extends BuiltinFunction {
	public CurrentDateTimeFunction() {
		super("CURRENT_TIMESTAMP", 93, 0, 0);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception {
		checkArgs(args);
		return DateHelper.now();
	}
}
