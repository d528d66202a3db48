package BelviLin;

import java.util.ArrayList;

/** List of columns or expressions; ExpressionList is the same list under the AST's name. */
public class ColumnList<T> extends ArrayList<T> {
	public ColumnList() {
	}

	public ColumnList(T[] items) {
		super(java.util.Arrays.asList(items));
	}

	/** The ColumnInfo items. */
	public ColumnInfo[] getColumns() { return stream().filter(c -> c instanceof ColumnInfo).toArray(ColumnInfo[]::new); }

	/** The ColumnInfo of this name (case-insensitive), or null. */
	public ColumnInfo getColumn(String name) {
		for (ColumnInfo c : getColumns()) {
			if (c.getName().equalsIgnoreCase(name)) {
				return c;
			}
		}
		return null;
	}
	public boolean hasColumn(String name) { return getColumn(name) != null; }
}
