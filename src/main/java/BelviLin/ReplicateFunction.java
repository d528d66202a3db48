/*
 * Implements REPLICATE(value, count), which returns the value repeated count times.
 */
package BelviLin;

public class ReplicateFunction extends BuiltinFunction {

    public ReplicateFunction() {
        super("REPLICATE", 12, 2, 2);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] arguments) throws Exception {
        if (!checkArguments(arguments, true)) {
            return null;
        }
        // An unconvertible count becomes 0, so the result is an empty string.
        int count = ArgUtils.toInt(arguments[1], 0);

        int maxColumnLength = (Integer) context.getSetting("defaultcolumnsize");

        // The limit is compared with the repeat count, not the result length: with a max of 4,
        // ("ab", 3) passes and returns six characters.
        if (count > maxColumnLength) {
            throw ErrorBuilder.create("Function",
                    ErrorBuilder.format("The count ({0}) is greater than the max column size ({1}).",
                    new Object[]{count + "", maxColumnLength + ""}), new Object[0]);
        }

        // Negative counts give null rather than an error.
        if (count < 0) {
            return null;
        }
        if (count == 0) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        String valueToReplicate = ArgUtils.asString(arguments[0], (String) null);
        while (count > 0) {
            result.append(valueToReplicate);
            count--;
        }
        return result.toString();
    }
}
