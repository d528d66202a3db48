package BelviLin;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class StringEncoder {

	public static byte[] toBytes(String value) {
		return value.getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] encode(String value) {
		return toBytes(value);
	}

	public static byte[] encode(String value, String charset) {
		if (charset == null || charset.isEmpty()) {
			return toBytes(value);
		}
		return value.getBytes(Charset.forName(charset));
	}

	public static String fromBytes(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}

	public static byte[] encodeBase64(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	public static byte[] slice(byte[] data, int start, int length) {
		return Arrays.copyOfRange(data, start, start + length);
	}

	public static byte[] copyOf(byte[] data) {
		return data == null ? null : data.clone();
	}

	// big-endian (network order), as in frame length fields
	public static int toInt(byte[] data, int offset, int length) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (data[offset + i] & 0xFF);
		}
		return value;
	}

	public static long hexToLong(String hex) {
		return Long.parseLong(hex, 16);
	}

	public static int hexToInt(String hex) {
		return Integer.parseInt(hex, 16);
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean sameText(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean matches(String a, String b) {
		return sameText(a, b);
	}

	public static boolean isDefaultProvider(String name, String defaultName) {
		return sameText(name, defaultName);
	}

	public static String substring(String value, int begin, int end) {
		return value.substring(begin, end);
	}

	/**
	 * Splits text at each delimiter. With quoted, delimiters inside "..." or after a backslash
	 * do not split (distinguished names); with trim, each part is trimmed.
	 */
	public static String[] split(String text, String delimiter, boolean quoted, boolean trim) {
		List<String> parts = new ArrayList<>();
		boolean inQuotes = false;
		int start = 0;
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (quoted && c == '"') {
				inQuotes = !inQuotes;
			} else if (quoted && c == '\\') {
				i++;
			} else if (!inQuotes && text.startsWith(delimiter, i)) {
				String part = text.substring(start, i);
				parts.add(trim ? part.trim() : part);
				i += delimiter.length();
				start = i;
				continue;
			}
			i++;
		}
		String last = text.substring(start);
		parts.add(trim ? last.trim() : last);
		return parts.toArray(new String[0]);
	}
}
