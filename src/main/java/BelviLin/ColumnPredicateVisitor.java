package BelviLin;

import java.util.List;

/** PredictTrue: drops the WHERE and HAVING terms that are always true (TRUE, 1 = 1, 'a' = 'a'). */
public class ColumnPredicateVisitor extends SelectRewriter {
	public ColumnPredicateVisitor(BaseRewriter parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	protected void rewriteSelect(SelectStatementNode select, ColumnContext columns, Context context) {
		select.where = dropTrue(select.where);
		select.having = dropTrue(select.having);
	}

	private static Expression dropTrue(Expression e) {
		Expression out = null;
		for (Expression c : JoinUtil.conjuncts(e)) {
			if (!isTrue(c)) {
				out = JoinBuilder.combine(out, c);
			}
		}
		return out;
	}

	private static boolean isTrue(Expression e) {
		if (e instanceof Literal) {
			return ((Literal) e).type == LiteralType.BOOLEAN && "TRUE".equalsIgnoreCase(((Literal) e).value);
		}
		if (!(e instanceof ComparisonExpression) || ((ComparisonExpression) e).operator != ComparisonOperator.EQUAL) {
			return false;
		}
		ComparisonExpression c = (ComparisonExpression) e;
		return c.left instanceof Literal && c.right instanceof Literal && ((Literal) c.left).value != null
				&& ((Literal) c.left).type == ((Literal) c.right).type && ((Literal) c.left).value.equals(((Literal) c.right).value);
	}
}
