package BelviLin;

import java.util.List;

/** AppendNestedQueryTableName: in a SELECT over a FROM subquery, unqualified columns get the subquery's alias. */
public class TableNameAppendVisitor extends SelectRewriter {
	public TableNameAppendVisitor(BaseRewriter parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	protected void rewriteSelect(SelectStatementNode select, ColumnContext columns, Context context) {
		Expression2 from = select.getFrom();
		if (from == null || !from.isSubquery() || from.getAlias() == null || JoinUtil.hasJoins(select)) {
			return;
		}
		Combiner c = new ExpressionRewriter2().withTable(Expression2.builder(from.getAlias()).build());
		select.columns.replaceAll(e -> e instanceof WildcardColumn ? e : JoinBuilder.replace(e, null, c));
		select.where = JoinBuilder.replace(select.where, null, c);
	}
}
