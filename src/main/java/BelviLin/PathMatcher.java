package BelviLin;

/** Matches a path against a pattern where '*' stands for any text, case-insensitively. */
public class PathMatcher {
	public static boolean matches(String pattern, String path) {
		return pattern != null && path != null && path.matches("(?i)\\Q" + pattern.replace("*", "\\E.*\\Q") + "\\E");
	}
}
