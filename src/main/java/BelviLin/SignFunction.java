/*
 * Evaluates SIGN: a null argument returns null; otherwise the first argument, converted to double,
 * maps to the Integer -1, 0 or 1.
 */
package BelviLin;

/**
 * SIGN - Returns the sign of a numeric value.
 */
public class SignFunction extends BuiltinFunction {
    public SignFunction() {
        super("SIGN", 4, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
        checkArgs(args);
        if (isNull(args[0])) {
            return null;
        }
        double value = ArgUtils.toDouble(args[0], 1.0);
        // Both 0.0 and -0.0 pass this test and give 0; NaN fails both comparisons and gives 1.
        if (value == 0.0d) {
            return 0;
        }
        return value < 0.0d ? -1 : 1;
    }
}
