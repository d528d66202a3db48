/*
 * Built-in STRTODATE function: parses the first argument as a date using the second as the format,
 * returning null for a null first argument or when parsing throws.
 */
package BelviLin;

public class StrToDateFunction extends BuiltinFunction
{
  public StrToDateFunction()
  {
    super("STRTODATE", 93, 2, 2);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] params)
    throws Exception
  {
    checkArgs(params);

    if (isNull(params[0])) {
      return null;
    }
    String date = ArgUtils.asString(params[0], "");
    String format = ArgUtils.asString(params[1], "");
    try {
      return DateHelper.parseDate(date, format);
    }
    catch (Exception ex) {}
    return null;
  }
}
