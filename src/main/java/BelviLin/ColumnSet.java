package BelviLin;

/** The columns of a batch source by position of the cursor's columns: their names there and the table columns they set. */
public class ColumnSet {
	public String[] sourceNames, expressions;
	public ColumnInfo[] targets, columnInfos;

	public ColumnSet(RowCursor cursor, ColumnList<ColumnInfo> tableColumns) {
		sourceNames = expressions = cursor.getColumnNames();
		targets = columnInfos = new ColumnInfo[sourceNames.length];
		for (int i = 0; i < sourceNames.length; i++) {
			ColumnInfo column = tableColumns.getColumn(sourceNames[i]);
			targets[i] = column != null ? column : new ColumnInfo(sourceNames[i], sourceNames[i]);
		}
	}
}
