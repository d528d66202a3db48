package BelviLin;

/** Builds a column reference from another one (also ColumnExprBuilder). */
public class ColumnBuilder {
	private Expression2 table;
	private String name;
	private String alias;
	private int type;

	public ColumnBuilder forColumn(ColumnPair column) {
		table = column.getTable();
		name = column.getName();
		alias = column.getAlias();
		type = column.getType();
		return this;
	}

	public ColumnBuilder withTable(Expression2 table) {
		this.table = table;
		return this;
	}

	public ColumnBuilder withAlias(String alias) {
		this.alias = alias;
		return this;
	}

	public ColumnPair build() {
		return new ColumnPair(table, name, alias, type);
	}
}
