package BelviLin;

/** Replaces outer references to a subquery's items (alias.item or item) by the item's own expression. */
public class NodeContext extends TableContext {
	private final ConstantRow query;

	public NodeContext(Expression2 subquery) {
		super(subquery);
		this.query = subquery.getSubquery();
	}

	private ResolvedExpression find(ColumnPair c) {
		if (c instanceof WildcardColumn || c.isQualified() && !c.getTable().getReferenceName().equalsIgnoreCase(table.getName())) {
			return null;
		}
		for (ResolvedExpression item : query.getColumns()) {
			if (!(item instanceof WildcardColumn) && c.getName().equalsIgnoreCase(item.hasAlias() ? item.getAlias() : item.getName())) {
				return item;
			}
		}
		return null;
	}

	@Override
	public boolean matches(Expression e, Expression parent) {
		return e instanceof ColumnPair && find((ColumnPair) e) != null;
	}

	@Override
	public Expression combine(Expression e, Expression parent) {
		ColumnPair outer = (ColumnPair) e;
		ResolvedExpression item = find(outer);
		String alias = outer.hasAlias() ? outer.getAlias() : item.getAlias();
		if (item instanceof ColumnPair) {
			return new ColumnPair(table, item.getName(), alias, item.getType());
		}
		TableContext inner = new TableContext(Expression2.builder(table.getName()).build());
		Expression x = JoinBuilder.replace(item.getExpression() == item ? (Expression) item.clone() : item.getExpression(), null, inner);
		if (x instanceof FunctionCall) {
			FunctionCall f = (FunctionCall) x;
			f.setAlias(alias);
			return f;
		}
		return new AliasedExpression(alias, x);
	}
}
