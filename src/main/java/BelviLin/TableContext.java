package BelviLin;

/** Requalifies the columns of a flattened subquery with the alias the subquery had in the outer query. */
public class TableContext implements Combiner {
	protected final Expression2 table;

	public TableContext(Expression2 subquery) {
		this.table = Expression2.builder(subquery.getReferenceName()).build();
	}

	@Override
	public boolean matches(Expression e, Expression parent) {
		return e instanceof ColumnPair && ((ColumnPair) e).isQualified();
	}

	@Override
	public Expression combine(Expression e, Expression parent) {
		ColumnPair c = (ColumnPair) e;
		return c instanceof WildcardColumn ? new WildcardColumn(table) : new ColumnPair(table, c.getName(), c.getAlias(), c.getType());
	}
}
