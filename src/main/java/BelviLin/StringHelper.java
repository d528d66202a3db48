package BelviLin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StringHelper extends StringUtils {

	// ReportCatalog keys its report definitions in upper case.
	public static String normalize(String s) { return toUpperCase(s); }

	public static String normalizeName(String s) { return toKey(toColumnName(s)); }

	public static boolean contains(String s, String part) { return contains(s, part, false); }
	public static boolean containsValue(String[] values, String value) { return contains(values, value, true); }

	@SuppressWarnings("rawtypes")
	public static boolean listContains(List list, Object value) {
		return list != null && list.contains(value);
	}

	public static boolean textEquals(String a, String b) { return equalsIgnoreCase(a, b); }
	public static boolean sameText(String a, String b) { return equalsIgnoreCase(a, b); }

	public static String[] split(String s, char separator) { return split(s, String.valueOf(separator)); }

	public static ArrayList<String> splitTrimmed(String s, String separator) {
		ArrayList<String> parts = new ArrayList<>();
		for (String part : split(s, separator)) {
			if (!isBlank(part)) {
				parts.add(part.trim());
			}
		}
		return parts;
	}

	// The flag is false at the only call site (ColumnTypes) and has no visible effect.
	public static String format(String pattern, boolean flag, Object[] args) { return format(pattern, args); }

	// Report URL parameter value, encoded like QboReportConverter encodes its parameters.
	public static String resolveValue(String s) { return encode(s); }

	public static String unescape(String s) {
		if (s == null || s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int end = c == '&' ? s.indexOf(';', i) : -1;
			String ch = end > i + 1 ? entity(s.substring(i + 1, end)) : null;
			if (ch == null) {
				sb.append(c);
				i++;
			} else {
				sb.append(ch);
				i = end + 1;
			}
		}
		return sb.toString();
	}

	private static String entity(String name) {
		switch (name) {
			case "amp": return "&";
			case "lt": return "<";
			case "gt": return ">";
			case "quot": return "\"";
			case "apos": return "'";
			default:
		}
		try {
			if (name.startsWith("#x") || name.startsWith("#X")) {
				return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
			}
			if (name.startsWith("#")) {
				return new String(Character.toChars(Integer.parseInt(name.substring(1))));
			}
		} catch (IllegalArgumentException e) {
			// not a valid character reference: kept as text
		}
		return null;
	}

	// OS family: "Windows", "Mac" or "Unix".
	public static String getOsName() {
		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.startsWith("windows")) {
			return "Windows";
		}
		return os.startsWith("mac") ? "Mac" : "Unix";
	}

	public static String randomId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static void copyToRow(ResultRow from, ResultRow to, boolean overwrite) { copyValues(from, to, overwrite); }
	public static void copyFromRow(ResultRow from, ResultRow to, boolean overwrite) { copyValues(from, to, overwrite); }
	public static void copyProperties(ResultRow from, ResultRow to, boolean overwrite) { copyValues(from, to, overwrite); }
	public static void applyDefaults(ResultRow row, String[] names, String[] values) { putDefault(row, names, values); }
}
