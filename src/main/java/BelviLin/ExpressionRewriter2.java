/*
 * Rewrites column references that carry no table so that they point at a configured table. matches
 * picks which columns combine handles, and combine reads the table that withTable stored, so
 * withTable has to be called first.
 */
package BelviLin;

/**
 * The Class ExpressionRewriter2.
 * 
 */
final class ExpressionRewriter2 implements Combiner {

	/** The table. */
	private Expression2 table;
	public Combiner withTable(final Expression2 table) {
		this.table = table;
		return this;
	}

	@Override
	public boolean matches(final Expression column, final Expression value) {
		return column instanceof ColumnPair && ((ColumnPair) column).getTable() == null;
	}

	@Override
	public Expression combine(final Expression originalColumn, final Expression rhs) {
		final ColumnPair source = (ColumnPair) originalColumn;
		final ColumnBuilder builder = new ColumnBuilder();
		// A qualified source keeps its alias; an unqualified one is rebuilt with only its column
		// and the new table.
		final ColumnPair rewrittenColumn = source.isQualified() ? builder.forColumn(source).withTable(table)
				.withAlias(source.getAlias()).build() : builder.forColumn(source).withTable(table).build();
		return rewrittenColumn;
	}
}
