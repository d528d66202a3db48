package BelviLin;

public class UtcNowFunction extends BuiltinFunction {
	public UtcNowFunction() {
		super("GETUTCDATE", 93, 0, 0);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception {
		checkArgs(args);
		return DateHelper.now().toUtc();
	}
}
