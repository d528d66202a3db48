/*
 * Computes SQRT of one argument: a null argument gives null, otherwise Math.sqrt of the argument
 * converted to double.
 */
package BelviLin;

public class SqrtFunction
extends BuiltinFunction {
    public SqrtFunction() {
        super("SQRT", 8, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
        this.checkArguments(args);
        if (this.isNull(args[0])) {
            return null;
        }
        return this.toResult(Math.sqrt(ArgUtils.toDouble(args[0], 0.0)));
    }
}
