package BelviLin;

import java.sql.Types;
import java.util.Map;
import java.util.TreeMap;

/** SQL type names of a dialect and their java.sql.Types codes. */
public class TypeCodes {
	public static final TypeCodes DEFAULT = new TypeCodes();
	private final Map<String, Integer> codes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	static {
		Object[] pairs = {"VARCHAR", Types.VARCHAR, "NVARCHAR", Types.NVARCHAR, "CHAR", Types.CHAR, "TEXT", Types.LONGVARCHAR,
				"INT", Types.INTEGER, "INTEGER", Types.INTEGER, "BIGINT", Types.BIGINT, "SMALLINT", Types.SMALLINT, "TINYINT", Types.TINYINT,
				"DECIMAL", Types.DECIMAL, "NUMERIC", Types.NUMERIC, "FLOAT", Types.FLOAT, "REAL", Types.REAL, "DOUBLE", Types.DOUBLE,
				"BIT", Types.BIT, "BOOLEAN", Types.BOOLEAN, "DATE", Types.DATE, "TIME", Types.TIME, "DATETIME", Types.TIMESTAMP,
				"TIMESTAMP", Types.TIMESTAMP, "BINARY", Types.BINARY, "VARBINARY", Types.VARBINARY, "BLOB", Types.BLOB};
		for (int i = 0; i < pairs.length; i += 2) {
			DEFAULT.codes.put((String) pairs[i], (Integer) pairs[i + 1]);
		}
	}

	public TypeCodes copy() {
		TypeCodes c = new TypeCodes();
		c.codes.putAll(codes);
		return c;
	}

	/** The java.sql.Types code of a type name; OTHER when the name is unknown. */
	public int getCode(String typeName) {
		return codes.getOrDefault(typeName, Types.OTHER);
	}
}
