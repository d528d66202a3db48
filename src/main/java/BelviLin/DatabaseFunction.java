package BelviLin;

/** DATABASE(name) and SCHEMA(name): the database name SqlTransformer passes as the argument. */
public class DatabaseFunction extends BuiltinFunction {
	public DatabaseFunction(String name) {
		super(name, 12, 0, 1);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception {
		checkArgs(args);
		return args.length == 0 ? null : ArgUtils.toStringValue(args[0], null);
	}
}
