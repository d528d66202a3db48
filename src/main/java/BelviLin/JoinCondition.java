package BelviLin;

import java.util.ArrayList;
import java.util.List;

/** Moves the WHERE conjuncts that compare columns of a join's table with earlier tables into the join's ON. */
public class JoinCondition extends SelectRewriter {
	public JoinCondition(BaseRewriter parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	protected void rewriteSelect(SelectStatementNode select, ColumnContext columns, Context context) {
		List<Expression> where = JoinUtil.conjuncts(select.where);
		for (int i = 0; i < select.joins.size(); i++) {
			JoinClause j = select.joins.get(i);
			if (j.getCondition() != null || j.getType() == JoinType.CROSS || j.getType() == JoinType.COMMA) {
				continue;
			}
			String name = j.getTarget().getReferenceName();
			Expression on = null;
			for (Expression c : new ArrayList<>(where)) {
				if (c instanceof ComparisonExpression && refersTo(((ComparisonExpression) c).left, name) != refersTo(((ComparisonExpression) c).right, name)
						&& ((ComparisonExpression) c).left instanceof ColumnPair && ((ComparisonExpression) c).right instanceof ColumnPair) {
					on = JoinBuilder.combine(on, c);
					where.remove(c);
				}
			}
			select.joins.set(i, new JoinClause(j.getType(), j.getTarget(), on));
		}
		select.where = null;
		where.forEach(c -> select.where = JoinBuilder.combine(select.where, c));
	}

	private static boolean refersTo(Expression e, String table) {
		return e instanceof ColumnPair && ((ColumnPair) e).isQualified() && ((ColumnPair) e).getTable().getName().equalsIgnoreCase(table);
	}
}
