/*
 * Implements PATINDEX. It turns a LIKE-style pattern into a regular expression, treating % at
 * either end as an open end and _ as any one character, then searches the second argument. The
 * result is the 1-based start of the first match, 0 when there is none, or null for a null or
 * empty pattern.
 */
package BelviLin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatIndexFunction extends BuiltinFunction {
    public PatIndexFunction() {
        super("PATINDEX", 4, 1, 2);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] data) throws Exception {
        this.checkArgs(data);
        // A null or empty pattern returns null before any regex work.
        if (!this.isNull(data[0]) && ArgUtils.asString(data[0], (String)(null)).length() > 0) {
            String pattern = ArgUtils.asString(data[0], (String)(null));
            int leadingWildcard = 0;
            int trailingWildcard = 0;
            // Each end's % decides whether that end is anchored; '%ab' becomes 'ab$', which can
            // match anywhere before the end.
            if (pattern.startsWith("%")) {
                leadingWildcard = 1;
            }

            if (pattern.endsWith("%")) {
                trailingWildcard = 1;
            }

            // turn the SQL pattern into an anchored regular expression
            pattern = leadingWildcard != 0 && trailingWildcard != 0 ? (pattern.length() > 1 ? pattern.substring(1, pattern.length() - 1) : "") : (leadingWildcard != 0 && trailingWildcard == 0 ? pattern.substring(1) + "$" : (leadingWildcard == 0 && trailingWildcard != 0 ? "^" + pattern.substring(0, pattern.length() - 1) : "^" + pattern + "$"));
            StringBuffer regex = new StringBuffer();

            // Only _ is translated, so other characters, including an inner % or regex symbols,
            // reach Pattern.compile as they are. For 'ab_%' the anchored text '^ab_' becomes
            // '^ab.', and against 'xabc' nothing matches, giving 0.
            for(int index = 0; index < pattern.length(); ++index) {
                char ch = pattern.charAt(index);
                if (ch == '_') {
                    regex.append(".");
                } else {
                    regex.append(ch);
                }
            }

            Pattern compiled = Pattern.compile(regex.toString());
            Matcher matcher = compiled.matcher(ArgUtils.asString(data[1], (String)(null)));
            if (matcher.find()) {
                // The regex offset is 0-based, so a match at the first character returns 1.
                return matcher.start() + 1;
            } else {
                return 0;
            }
        } else {
            return null;
        }
    }
}
