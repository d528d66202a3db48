/*
 * Implements SYSDATETIME with type code 93: evaluate validates the arguments, then delegates to a
 * new CurrentDateTimeFunction.
 */
package BelviLin;

public class SysDateTimeFunction extends BuiltinFunction {

    public SysDateTimeFunction() {
        super("SYSDATETIME", 93, 0, 0);
    }

    @Override
    public Object evaluate(EvalContext ctx, Object[] args) throws Exception {
        validateArguments(args);
        return new CurrentDateTimeFunction().evaluate(ctx, args);
    }

}
