/*
 * Compares two strings, ignoring case when a third argument says so. Nulls order after any text:
 * null against text gives 1, text against null gives -1, and two nulls give 0.
 */
package BelviLin;

public class StringCompareFunction extends BuiltinFunction {
  public StringCompareFunction() {
    super("STRING_COMPARE", 4, 2, 3);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] args) throws Exception {
    boolean ignoreCase = false;
    if (args.length > 2) {
      // A missing third argument, or one that toBoolean cannot read, falls back to case-sensitive.
      ignoreCase = StringUtils.toBoolean((String)args[2], false);
    }

    if (this.isNull(args[0]) && !this.isNull(args[1])) {
      return 1;
    } else if (!this.isNull(args[0]) && this.isNull(args[1])) {
      return -1;
    } else if (this.isNull(args[0]) && this.isNull(args[1])) {
      return 0;
    } else {
      return ignoreCase ? StringUtils.compare(ArgUtils.asString(args[0], ""), ArgUtils.asString(args[1], ""), true) 
                  : StringUtils.compare(ArgUtils.asString(args[0], ""), ArgUtils.asString(args[1], ""), false);
    }
  }
}
