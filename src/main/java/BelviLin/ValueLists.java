package BelviLin;

import java.util.Vector;

/** The rows of a SHOW, keyed by the column names of ColumnDefinitions. */
class ValueLists {
	public static Vector<ResultRow> build(String database, String what, BaseConnection connection) throws Exception {
		String[] q = ColumnDefinitions.query(what, database);
		ResultCursor cursor = connection.executeQuery(q[0], null, 0);
		Vector<ResultRow> rows = new Vector<>();
		try {
			while (cursor.next()) {
				ResultRow row = new ResultRow();
				for (int i = 1; i < q.length; i++) {
					Object v = cursor.getValue(i - 1);
					row.put(q[i], v == null ? null : "TABLE".equals(v) ? "BASE TABLE" : v.toString());
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}
}
