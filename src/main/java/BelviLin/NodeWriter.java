package BelviLin;

import java.util.List;

/** Points the FROM and JOIN references that resolve to views at the tables the views read from. */
public class NodeWriter extends SelectRewriter {
	public NodeWriter(BaseRewriter parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	protected void rewriteSelect(SelectStatementNode select, ColumnContext columns, Context context) {
		if (select.table != null && select.table.isView()) {
			select.setFrom(base(select.table));
		}
		select.joins.replaceAll(j -> j.getTarget().isView() ? new JoinClause(j.getType(), base(j.getTarget()), j.getCondition()) : j);
	}

	private static Expression2 base(Expression2 view) {
		Expression2 b = (Expression2) view.getBaseTable().clone();
		b.alias = view.getReferenceName();
		return b;
	}
}
