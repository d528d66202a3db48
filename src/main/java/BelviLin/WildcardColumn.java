package BelviLin;

/** * or table.* in a select list. */
public class WildcardColumn extends ColumnPair {
	public WildcardColumn() {
		super("*");
	}

	public WildcardColumn(Expression2 table) {
		super(table, "*", null, 0);
	}
}
