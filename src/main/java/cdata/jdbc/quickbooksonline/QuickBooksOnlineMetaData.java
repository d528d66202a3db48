package cdata.jdbc.quickbooksonline;

import BelviLin.MemoryCursor;
import BelviLin.ResultCursor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DatabaseMetaData as a proxy: getTables, getColumns, getPrimaryKeys and getProcedures read the sys_* tables; the rest are
 * plain answers (names of the product and driver, empty lists, false, 0).
 */
class QuickBooksOnlineMetaData {
	private static final String[] TABLES = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME",
			"SELF_REFERENCING_COL_NAME", "REF_GENERATION"};
	private static final String[] COLUMNS = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
			"DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH",
			"ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN"};
	private static final String[] KEYS = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME"};
	private static final String[] PROCEDURES = {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2", "RESERVED3", "REMARKS",
			"PROCEDURE_TYPE", "SPECIFIC_NAME"};

	static DatabaseMetaData create(QuickBooksOnlineConnection connection) {
		return (DatabaseMetaData) Proxy.newProxyInstance(DatabaseMetaData.class.getClassLoader(), new Class<?>[] {DatabaseMetaData.class}, (proxy, method, args) -> {
			try {
				return answer(connection, proxy, method.getName(), args, method.getReturnType());
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	private static Object answer(QuickBooksOnlineConnection c, Object proxy, String name, Object[] a, Class<?> type) throws Exception {
		switch (name) {
		case "getTables":
			return table(TABLES, rows(c, "SELECT * FROM sys_tables", a[2], 2, r -> (a[3] == null || Arrays.asList((String[]) a[3]).contains(r[3]))
					? new Object[] {r[0], r[1], r[2], r[3], r[4], null, null, null, null, null} : null));
		case "getColumns":
			return table(COLUMNS, rows(c, columnsQuery(a[2]), a[2], 2, r -> like((String) a[3], (String) r[3]) ? new Object[] {r[0], r[1], r[2], r[3], r[5],
					r[4], r[6], null, r[8], 10, (Boolean) r[9] ? 1 : 0, r[10], null, null, null, r[6], (Integer) r[11] + 1, (Boolean) r[9] ? "YES" : "NO",
					null, null, null, null, "NO", "NO"} : null));
		case "getPrimaryKeys":
			return table(KEYS, rows(c, columnsQuery(a[2]), a[2], 2, r -> (Boolean) r[12] ? new Object[] {r[0], r[1], r[2], r[3], 1, "PK_" + r[2]} : null));
		case "getProcedures":
			return table(PROCEDURES, rows(c, "SELECT * FROM sys_procedures", a[2], 2, r -> new Object[] {r[0], r[1], r[2], null, null, null, r[3],
					DatabaseMetaData.procedureNoResult, r[2]}));
		case "getTableTypes":
			return table(new String[] {"TABLE_TYPE"}, List.of(new Object[] {"TABLE"}, new Object[] {"VIEW"}));
		case "getCatalogs":
			return table(new String[] {"TABLE_CAT"}, List.<Object[]>of(new Object[] {c.getCatalog()}));
		case "getSchemas":
			return table(new String[] {"TABLE_SCHEM", "TABLE_CATALOG"}, List.<Object[]>of(new Object[] {c.getSchema(), c.getCatalog()}));
		case "getConnection":
			return c;
		case "getURL":
			return c.url;
		case "getDatabaseProductName":
			return "QuickBooks Online";
		case "getDatabaseProductVersion":
			return "v3";
		case "getDriverName":
			return "Examplesoft JDBC Driver for QuickBooks Online";
		case "getDriverVersion":
			return "1.0";
		case "getDriverMajorVersion":
		case "getDatabaseMajorVersion":
			return 1;
		case "getJDBCMajorVersion":
			return 4;
		case "getJDBCMinorVersion":
			return 2;
		case "getIdentifierQuoteString":
			return "\"";
		case "getCatalogSeparator":
			return ".";
		case "getSearchStringEscape":
			return "\\";
		case "getCatalogTerm":
		case "getSchemaTerm":
		case "getProcedureTerm":
			return name.substring(3, name.length() - 4).toLowerCase();
		case "getDefaultTransactionIsolation":
			return java.sql.Connection.TRANSACTION_NONE;
		case "isReadOnly":
			return c.isReadOnly();
		case "supportsTransactionIsolationLevel":
			return (Integer) a[0] == java.sql.Connection.TRANSACTION_NONE;
		case "supportsResultSetType":
			return (Integer) a[0] != ResultSet.TYPE_SCROLL_SENSITIVE;
		case "supportsResultSetConcurrency":
			return (Integer) a[1] == ResultSet.CONCUR_READ_ONLY;
		case "unwrap":
			return ((Class<?>) a[0]).cast(proxy);
		case "isWrapperFor":
			return ((Class<?>) a[0]).isInstance(proxy);
		case "hashCode":
			return System.identityHashCode(proxy);
		case "equals":
			return proxy == a[0];
		case "toString":
			return "DatabaseMetaData of " + c.url;
		default:
			return type == boolean.class ? false : type == int.class ? 0 : type == long.class ? 0L : type == String.class ? ""
					: type == ResultSet.class ? table(new String[] {"NAME"}, List.of()) : null;
		}
	}

	private static String columnsQuery(Object table) {
		String t = (String) table;
		return t == null || t.contains("%") || t.contains("_") ? "SELECT * FROM sys_tablecolumns"
				: "SELECT * FROM sys_tablecolumns WHERE TableName = '" + t.replace("'", "''") + "'";
	}

	/** The rows of the query whose column at is like the pattern, mapped (a null mapping skips the row). */
	private static List<Object[]> rows(QuickBooksOnlineConnection c, String sql, Object pattern, int at, java.util.function.Function<Object[], Object[]> map)
			throws Exception {
		ResultCursor cursor = c.run(sql, null);
		List<Object[]> rows = new ArrayList<>();
		for (int i = 0; i < cursor.getRowCount(); i++) {
			Object[] row = new Object[cursor.getColumnCount()];
			for (int j = 0; j < row.length; j++) {
				row[j] = cursor.getValueAt(i, j);
			}
			Object[] mapped = like((String) pattern, (String) row[at]) ? map.apply(row) : null;
			if (mapped != null) {
				rows.add(mapped);
			}
		}
		return rows;
	}

	/** A JDBC name pattern (% any text, _ one character; null any name), without case. */
	static boolean like(String pattern, String name) {
		return pattern == null || name != null && name.matches("(?is)\\Q" + pattern.replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q") + "\\E");
	}

	private static ResultSet table(String[] names, List<Object[]> rows) throws SQLException {
		int[] types = new int[names.length];
		for (int i = 0; i < types.length; i++) {
			int column = i;
			Object v = rows.stream().map(r -> r[column]).filter(x -> x != null).findFirst().orElse(null);
			types[i] = v instanceof Integer ? Types.INTEGER : Types.VARCHAR;
		}
		return QuickBooksOnlineStatement.toResultSet(new MemoryCursor(names, types, rows), 0, null);
	}
}
