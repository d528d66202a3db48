/*
 * LEN takes exactly one argument and returns its string length: null for a null argument, 0 for an
 * empty string, and 3 for "abc".
 */
package BelviLin;

public class LengthFunction extends BuiltinFunction {
   public LengthFunction() {
      super("LEN", 4, 1, 1);
   }

   @Override
   public Object evaluate(EvalContext context, Object[] args) throws Exception {
      checkArguments(args);
      if (isNullArgument(args[0])) {
         return null;
      } else {
         String v = ArgUtils.toStringValue(args[0], (String)null);
         if (StringUtils.isNullOrEmpty(v)) {
            return 0;
         } else {
            return v.length();
         }
      }
   }
}
