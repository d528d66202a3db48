package BelviLin;

import java.util.ArrayList;

/** List of columns or expressions; ExpressionList is the same list under the AST's name. */
public class ColumnList<T> extends ArrayList<T> {
	public ColumnList() {
	}

	public ColumnList(T[] items) {
		super(java.util.Arrays.asList(items));
	}
}
