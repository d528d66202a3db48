package BelviLin;

import java.util.Date;

/** Converts function arguments; a NULL argument gives the default. */
public class ArgUtils {
	public static double toDouble(Object value, double def) {
		if (value == null) {
			return def;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		String text = toStringValue(value, null).trim();
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			throw new EngineException("The value '" + text + "' is not a number.");
		}
	}

	public static int toInt(Object value, int def) {
		return value == null ? def : (int) toDouble(value, def);
	}

	public static String toStringValue(Object value, String def) {
		if (value == null) {
			return def;
		}
		return value instanceof char[] ? new String((char[]) value) : value.toString();
	}

	public static DateHelper toDate(Object value, DateHelper def) {
		if (value == null) {
			return def;
		}
		if (value instanceof DateHelper) {
			return (DateHelper) value;
		}
		if (value instanceof Date) {
			return new DateHelper((Date) value);
		}
		return DateHelper.parse(toStringValue(value, null), false, true);
	}

	public static int asInt(Object value, int def) { return toInt(value, def); }

	public static String asString(Object value, String def) { return toStringValue(value, def); }

	public static DateHelper asDate(Object value, DateHelper def) { return toDate(value, def); }
}
