/*
 * Joins path pieces with forward slashes, then converts every slash to the platform separator.
 */
package BelviLin;

import java.io.File;

/**
 * This class provides utility methods related to paths
 * 
 */
class PathUtils {
	public static String getTempDir() {
		return System.getProperty("java.io.tmpdir");
	}

	public static String joinPath(String base, String relative) {
		if ((base == null) || (base.length() == 0)) {
			return relative;
		}
		if ((relative == null) || (relative.length() == 0)) {
			return base;
		}
		// A relative part that starts with a slash or backslash is returned as given, without the
		// base.
		if ((relative.startsWith("\\")) || (relative.startsWith("/"))) {
			return relative;
		}
		base = base.replaceAll("\\\\", "/");
		relative = relative.replaceAll("\\\\", "/");
		String str = base;
		if (!str.endsWith("/")) {
			str = str + "/";
		}
		str = str + relative;
		// On a backslash system, joinPath("a\b", "c") builds "a/b/c" and returns "a\b\c". The
		// separator is escaped because replaceAll treats backslashes in the replacement text
		// specially.
		return str.replaceAll("/", File.separator.replaceAll("\\\\", "\\\\\\\\"));
	}
}
