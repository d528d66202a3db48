package BelviLin;

/** Schema type names (xs:type) to JDBC type codes, and their default size/precision/scale. */
public class TypeMapper {
	private static final String[] NAMES = {"string", "integer", "int", "long", "decimal", "double", "float", "boolean", "bool", "date", "datetime", "time", "binary"};
	private static final int[] CODES = {12, 4, 4, -5, 3, 8, 6, 16, 16, 91, 93, 92, -2};

	public static int typeCode(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(name)) {
				return CODES[i];
			}
		}
		return 12;
	}

	public static int DataTypeFromTypeName(String name) { return typeCode(name); }
	public static String toTypeName(int code) {
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i] == code) {
				return NAMES[i];
			}
		}
		return "string";
	}

	/** {columnSize, precision, scale} for the type code. */
	public static int[] getOptions(Connection2 connection, int code, String size, String scale, boolean wide) {
		switch (code) {
			case 4: return new int[] {10, 10, 0};
			case -5: return new int[] {19, 19, 0};
			case 3: return new int[] {StringUtils.toInt(size, 38), StringUtils.toInt(size, 38), StringUtils.toInt(scale, 10)};
			case 8: case 6: return new int[] {15, 15, 0};
			case 16: return new int[] {1, 1, 0};
			case 91: return new int[] {10, 10, 0};
			case 93: return new int[] {23, 23, 3};
			case 92: return new int[] {12, 12, 0};
			default: return new int[] {StringUtils.toInt(size, 2000), 0, 0};
		}
	}
	public static int[] describeType(Connection2 connection, int code, String size, String scale, boolean wide) { return getOptions(connection, code, size, scale, wide); }
}
