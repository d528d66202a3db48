package BelviLin;

import java.util.ArrayList;

/** Rows of a #TEMP table (the value of an aggregate column), run through the engine. */
public class RecordFetcher {
	public static ResultRow[] fetch(ErrorTarget engine, String table, String column, String childTable, boolean all, boolean keepNulls) throws ReportException2 {
		RowCursor cursor = engine.executeQuery("SELECT * FROM [" + table + "]");
		ArrayList<ResultRow> rows = new ArrayList<>();
		while (cursor.next()) {
			ResultRow row = new ResultRow();
			for (String name : cursor.getColumnNames()) {
				row.put(name, cursor.getValue(cursor.indexOf(name)));
			}
			rows.add(row);
		}
		return rows.toArray(new ResultRow[0]);
	}
}
