package BelviLin;

import java.util.List;

/** NestedJoin: JOIN (SELECT * FROM t) x becomes JOIN t x. */
public class NestedJoinProcessor extends SelectRewriter {
	public NestedJoinProcessor(BaseRewriter parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	protected void rewriteSelect(SelectStatementNode select, ColumnContext columns, Context context) {
		select.joins.replaceAll(j -> {
			ConstantRow q = j.getTarget().getSubquery();
			if (!(q instanceof SelectStatementNode) || j.getTarget().getAlias() == null) {
				return j;
			}
			SelectStatementNode s = (SelectStatementNode) q;
			boolean bare = s.table != null && !s.table.isSubquery() && s.joins.isEmpty() && s.where == null && s.groupBy.isEmpty() && s.having == null
					&& !s.distinct && s.orderBy.isEmpty() && s.limit == null && s.offset == null && s.columns.size() == 1
					&& s.columns.get(0) instanceof WildcardColumn && !((WildcardColumn) s.columns.get(0)).isQualified();
			if (!bare) {
				return j;
			}
			Expression2 t = (Expression2) s.table.clone();
			t.alias = j.getTarget().getAlias();
			return new JoinClause(j.getType(), t, j.getCondition());
		});
	}
}
