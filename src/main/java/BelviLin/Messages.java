package BelviLin;

public class Messages {
	/** Fills {0}, {1}... with the arguments; quotes and other braces are kept as they are. */
	public static String format(String pattern, Object... args) {
		if (pattern == null || args == null) {
			return pattern;
		}
		String result = pattern;
		for (int i = 0; i < args.length; i++) {
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}

	public static String get(String text, Object... args) {
		return format(text, args);
	}
}
