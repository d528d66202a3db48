/*
 * SQUARE takes exactly one argument and returns null for a null argument. Otherwise it returns the
 * argument converted to double, multiplied by itself.
 */
package BelviLin;

public class SquareFunction extends BuiltinFunction
{
  public SquareFunction()
  {
    super("SQUARE", 8, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext eval, Object[] params) throws Exception
  {
    checkArgs(params);

    if(isNull(params[0]))
      return null;

    double d = ArgUtils.toDouble(params[0], 0.0);
    return d*d;
  }
}
