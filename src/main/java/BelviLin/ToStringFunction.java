/*
 * Built-in TOSTRING function, registered with the numbers 12, 1 and 1, that returns its first
 * argument as a string.
 */
package BelviLin;

public class ToStringFunction
  extends BuiltinFunction
{
  public ToStringFunction()
  {
    super("TOSTRING", 12, 1, 1);
  }
  
  @Override
  public Object evaluate(EvalContext context, Object[] args)
    throws Exception
  {
    if (!validateArgs(args, true)) {
      // Invalid arguments give null, not an empty string.
      return null;
    }
    if ((args != null) && (args.length > 0)) {
      // ArgUtils.asString gets "" as its default, and no arguments also produce "".
      return ArgUtils.asString(args[0], "");
    }
    return "";
  }
}
