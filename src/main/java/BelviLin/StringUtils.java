package BelviLin;

import java.math.BigDecimal;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringUtils {

	private static final boolean DEBUG = false;

	public static boolean isDebugEnabled() {
		return DEBUG;
	}

	// --- emptiness and defaults ---

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNullOrEmpty(String s) { return isEmpty(s); }

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static String defaultIfEmpty(String s, String def) {
		return isEmpty(s) ? def : s;
	}

	public static String ifEmpty(String s, String def) { return defaultIfEmpty(s, def); }
	public static String valueOrDefault(String s, String def) { return defaultIfEmpty(s, def); }
	public static String coalesce(String s, String def) { return defaultIfEmpty(s, def); }
	public static String nullToDefault(String s, String def) { return defaultIfEmpty(s, def); }
	public static String firstNonEmpty(String s, String def) { return defaultIfEmpty(s, def); }
	public static String nonNull(String s) { return defaultIfEmpty(s, ""); }

	public static String require(String s, String message) {
		if (isEmpty(s)) {
			throw new IllegalArgumentException(message);
		}
		return s;
	}

	public static String requireNonEmpty(String s, String message) { return require(s, message); }
	public static String requireValue(String s, String message) { return require(s, message); }

	// --- comparison ---

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean isEqual(String a, String b) { return equalsIgnoreCase(a, b); }
	public static boolean areEqual(String a, String b) { return equalsIgnoreCase(a, b); }
	public static boolean equalsText(String a, String b) { return equalsIgnoreCase(a, b); }

	public static int compare(String a, String b, boolean ignoreCase) {
		return ignoreCase ? nonNull(a).compareToIgnoreCase(nonNull(b)) : nonNull(a).compareTo(nonNull(b));
	}

	public static boolean contains(String s, String part, boolean ignoreCase) {
		if (s == null || part == null) {
			return false;
		}
		return ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part);
	}

	public static boolean containsText(String s, String part, boolean ignoreCase) { return contains(s, part, ignoreCase); }

	public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
		return s != null && prefix != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	public static boolean startsWithIgnoreCase(String s, String prefix) { return startsWith(s, prefix, true); }

	public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
		return s != null && suffix != null && s.length() >= suffix.length()
				&& s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
	}

	public static boolean contains(String[] values, String value, boolean ignoreCase) {
		if (values == null) {
			return false;
		}
		for (String v : values) {
			if (ignoreCase ? equalsIgnoreCase(v, value) : (v == null ? value == null : v.equals(value))) {
				return true;
			}
		}
		return false;
	}

	public static boolean arrayContains(String[] values, String value, boolean ignoreCase) { return contains(values, value, ignoreCase); }
	public static boolean arrayContains(String[] values, String value) { return contains(values, value, true); }
	public static boolean containsString(String[] values, String value, boolean ignoreCase) { return contains(values, value, ignoreCase); }
	public static boolean inArray(String[] values, String value, boolean ignoreCase) { return contains(values, value, ignoreCase); }
	public static boolean inArray(String[] values, String value) { return contains(values, value, true); }

	// --- case, trimming, replacing ---

	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	public static String toLowerCase(String s) {
		return s == null ? null : s.toLowerCase();
	}

	public static String toUpperCase(String s) {
		return s == null ? null : s.toUpperCase();
	}

	public static String normalize(String s) { return toLowerCase(s); }
	public static String toKey(String s) { return toLowerCase(s); }

	public static String replace(String s, String from, String to) {
		return s == null || isEmpty(from) ? s : s.replace(from, nonNull(to));
	}

	public static String replaceAll(String s, String from, String to) { return replace(s, from, to); }

	public static String sanitize(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!Character.isISOControl(c) || c == '\t' || c == '\n' || c == '\r') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String clean(String s) { return sanitize(s).trim(); }

	// Report column title to column name: each run of characters other than letters, digits and '_' becomes '_'.
	public static String toColumnName(String s) {
		return s == null ? null : s.replaceAll("[^A-Za-z0-9_]+", "_");
	}

	public static String toColumnKey(String s) { return toColumnName(s); }
	/** A column name for SQL text: in brackets when it holds other characters than letters, digits and '_'. */
	public static String escapeName(String s) { return s == null || s.matches("\\w+") ? s : "[" + s.replace("]", "]]") + "]"; }

	// Quotes an identifier with [] only when it is not a plain name.
	public static String quoteName(String s) {
		if (s == null || s.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			return s;
		}
		return "[" + s.replace("]", "]]") + "]";
	}

	// --- splitting and joining ---

	public static String[] tokenize(String s, boolean removeEmpty, String separator) {
		if (isEmpty(s)) {
			return new String[0];
		}
		List<String> parts = new java.util.ArrayList<>();
		int start = 0;
		int pos;
		while (!isEmpty(separator) && (pos = s.indexOf(separator, start)) >= 0) {
			parts.add(s.substring(start, pos));
			start = pos + separator.length();
		}
		parts.add(s.substring(start));
		if (removeEmpty) {
			parts.removeIf(String::isEmpty);
		}
		return parts.toArray(new String[0]);
	}

	public static String[] tokenize(String s, boolean removeEmpty, char separator) { return tokenize(s, removeEmpty, String.valueOf(separator)); }
	public static String[] split(String s, boolean removeEmpty, char separator) { return tokenize(s, removeEmpty, String.valueOf(separator)); }
	public static String[] split(String s, String separator) { return tokenize(s, false, separator); }

	public static String[] toArray(List<String> list) {
		return list == null ? new String[0] : list.toArray(new String[0]);
	}

	public static Enumeration<String> keys(Map<String, ?> map) {
		return Collections.enumeration(map.keySet());
	}

	public static String[] sortedKeys(Map<String, ?> map) {
		String[] keys = map.keySet().toArray(new String[0]);
		Arrays.sort(keys);
		return keys;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static Object[] sort(Object[] values, Comparator comparator) {
		Arrays.sort(values, comparator);
		return values;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void trimEmpty(HashMap map) {
		map.values().removeIf(v -> v == null || "".equals(v));
	}

	public static String format(String pattern, Object[] args) {
		return Messages.format(pattern, args);
	}

	public static String format(String pattern, String arg) { return format(pattern, new Object[] { arg }); }

	// --- conversions ---

	public static String valueOf(long value) {
		return String.valueOf(value);
	}

	public static String intToString(int value) { return valueOf(value); }
	public static String fromInt(int value) { return valueOf(value); }

	public static String boolToString(boolean value) {
		return value ? "true" : "false";
	}

	public static String formatDouble(double value) {
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	public static boolean toBoolean(String s, boolean def) {
		if (isBlank(s)) {
			return def;
		}
		String v = s.trim();
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equals("1");
	}

	public static boolean parseBoolean(String s, boolean def) { return toBoolean(s, def); }
	public static boolean toBooleanValue(String s, boolean def) { return toBoolean(s, def); }
	public static boolean isTrue(String s, boolean def) { return toBoolean(s, def); }

	public static int toInt(String s, int def) {
		try {
			return isBlank(s) ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static int toInt(String s) { return toInt(s, 0); }
	public static int parseInt(String s, int def) { return toInt(s, def); }
	public static int toIntOrDefault(String s, int def) { return toInt(s, def); }

	public static long toLong(String s, long def) {
		try {
			return isBlank(s) ? def : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static double parseDoubleOr(String s, double def) {
		try {
			return isBlank(s) ? def : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static byte[] toBytes(String s) {
		return nonNull(s).getBytes(StandardCharsets.UTF_8);
	}

	public static String toBase64(byte[] data) {
		return data == null ? "" : Base64.getEncoder().encodeToString(data);
	}

	public static String toBase64(String s) { return toBase64(toBytes(s)); }

	// --- URL and XML encoding ---

	// Percent-encodes for a URL path segment or query value (space as %20).
	public static String encodeUrl(String s) {
		return URLEncoder.encode(nonNull(s), StandardCharsets.UTF_8).replace("+", "%20");
	}

	public static String encode(String s) { return encodeUrl(s); }
	public static String urlEncode(String s) { return encodeUrl(s); }
	public static String encodeId(String s) { return encodeUrl(s); }
	public static String encodePath(String s) { return encodeUrl(s); }
	public static String encodePathSegment(String s) { return encodeUrl(s); }
	public static String encodeQuery(String s) { return encodeUrl(s); }

	public static String decode(String s) {
		return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	public static String xmlEscape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String escapeXml(String s) { return xmlEscape(s); }

	// --- files ---

	public static String joinPath(String folder, String name) {
		return Paths.get(nonNull(folder), nonNull(name)).toString();
	}

	public static String combinePath(String folder, String name) { return joinPath(folder, name); }

	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		int p = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(p + 1);
	}

	// Extension without the dot, "" when there is none.
	public static String getExtension(String fileName) {
		String name = getFileName(fileName);
		int p = name == null ? -1 : name.lastIndexOf('.');
		return p < 0 ? "" : name.substring(p + 1);
	}

	public static String getMimeType(String extension) {
		String type = isEmpty(extension) ? null : URLConnection.guessContentTypeFromName("file." + extension.toLowerCase());
		return type == null ? "application/octet-stream" : type;
	}

	// --- exceptions ---

	public static String getMessage(Throwable e) {
		if (e == null) {
			return "";
		}
		if (!isEmpty(e.getMessage())) {
			return e.getMessage();
		}
		return e.getCause() != null && e.getCause() != e ? getMessage(e.getCause()) : e.getClass().getName();
	}

	public static String errorMessage(Throwable e) { return getMessage(e); }
	public static String describe(Throwable e) { return getMessage(e); }
	public static String messageOf(Throwable e) { return getMessage(e); }

	// --- rows ---

	/** Copies every value of from into to; names to already has are kept unless overwrite. */
	public static void copyValues(ResultRow from, ResultRow to, boolean overwrite) {
		java.util.Vector<String> names = from.getColumns();
		java.util.HashSet<String> present = new java.util.HashSet<>();
		for (String name : names) {
			if (to.getCount(name) > 0) {
				present.add(name.toLowerCase());
			}
		}
		for (int i = 0; i < names.size(); i++) {
			String name = names.get(i);
			if (overwrite && present.remove(name.toLowerCase())) {
				to.remove(name);
			}
			if (overwrite || !present.contains(name.toLowerCase())) {
				to.put(name + "#", from.getValue(i));
			}
		}
	}
	public static void copyParams(ResultRow from, ResultRow to, boolean overwrite) { copyValues(from, to, overwrite); }
	public static void copyAll(ResultRow from, ResultRow to, boolean overwrite) { copyValues(from, to, overwrite); }
	public static void copyParameters(ResultRow from, ResultRow to, boolean overwrite) { copyValues(from, to, overwrite); }
	public static void copyRow(ResultRow from, ResultRow to, boolean overwrite) { copyValues(from, to, overwrite); }
	public static void applyParameters(ResultRow from, ResultRow to, boolean overwrite) { copyValues(from, to, overwrite); }
	public static void applySettings(ResultRow from, ResultRow to, boolean overwrite) { copyValues(from, to, overwrite); }

	/** Sets names[i] to values[i] where the row has no value for it. */
	public static void putDefault(ResultRow row, String[] names, String[] values) {
		for (int i = 0; i < names.length && i < values.length; i++) {
			if (isEmpty(row.get(names[i]))) {
				row.put(names[i], values[i]);
			}
		}
	}
	public static void putDefaults(ResultRow row, String[] names, String[] values) { putDefault(row, names, values); }
	public static void setDefaults(ResultRow row, String[] names, String[] values) { putDefault(row, names, values); }

	/** Name of the row's first column ("" for an empty row). */
	public static String rowKey(ResultRow row) { return row.getColumns().isEmpty() ? "" : row.getColumns().get(0); }

	/** Logs the request's input values, except the named ones and secrets. */
	public static void logParameters(RequestContext context, String[] hidden) {
		StringBuilder sb = new StringBuilder();
		ResultRow input = context.getInputRow();
		for (int i = 0; i < input.getColumns().size(); i++) {
			String name = input.getColumns().get(i);
			boolean secret = contains(name, "secret", true) || contains(name, "token", true) || contains(name, "password", true) || (hidden != null && arrayContains(hidden, name, true));
			sb.append(name).append('=').append(secret ? "***" : input.getValue(i)).append("; ");
		}
		java.util.logging.Logger.getLogger("BelviLin").fine(sb.toString());
	}
}
