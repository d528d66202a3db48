/*
 * GETDATE checks that it got no arguments, then returns whatever UtcNowFunction evaluates to.
 */
package BelviLin;

public class GetDateFunction extends BuiltinFunction {
    public GetDateFunction() {
        super("GETDATE", 93, 0, 0);
    }
    
    @Override
    public Object evaluate(EvalContext context, Object[] parameters) throws Exception {
        checkArguments(parameters);
        UtcNowFunction utcNow = new UtcNowFunction();
        return utcNow.evaluate(context, parameters);
    }
}
