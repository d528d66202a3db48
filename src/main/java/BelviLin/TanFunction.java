package BelviLin;

/**
 * <p>
 * The TAN function is used to return the tangent of a given number.
 * </p>
 *
 */
public class TanFunction extends BuiltinFunction
{
    public TanFunction()
    {
        super("TAN", 8, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args)
            throws Exception
    {
        checkArgs(args);
        if(isNull(args[0]))
            return null;
        else
            return toValue(Math.tan(ArgUtils.toDouble(args[0], 0.0D)));
    }
}
