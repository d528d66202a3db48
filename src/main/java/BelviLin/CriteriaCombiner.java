package BelviLin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** ReplaceOrLogicalOperatorWithInClause: a = 1 OR a = 2 OR a IN (3) becomes a IN (1, 2, 3), in WHERE and HAVING. */
public class CriteriaCombiner extends SelectRewriter {
	public CriteriaCombiner(BaseRewriter parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void rewrite(Node node, ColumnContext columns, Context context) throws Exception {
		super.rewrite(node, columns, context);
		if (!(node instanceof ConstantRow)) {
			node.where = combine(node.where);
		}
	}

	@Override
	protected void rewriteSelect(SelectStatementNode select, ColumnContext columns, Context context) {
		select.where = combine(select.where);
		select.having = combine(select.having);
	}

	static Expression combine(Expression e) {
		if (!(e instanceof CompositeExpression)) {
			return e;
		}
		CompositeExpression c = (CompositeExpression) e;
		if (c.operator != CompositeOperator.Or) {
			return new CompositeExpression(c.operator, combine(c.left), combine(c.right));
		}
		List<Expression> terms = new ArrayList<>();
		flatten(c, terms);
		Map<String, ComparisonExpression> byColumn = new LinkedHashMap<>();
		List<Expression> out = new ArrayList<>();
		for (Expression t : terms) {
			ComparisonExpression cmp = t instanceof ComparisonExpression ? (ComparisonExpression) t : null;
			boolean eq = cmp != null && cmp.left instanceof ColumnPair && (cmp.operator == ComparisonOperator.EQUAL && cmp.right instanceof Literal
					&& ((Literal) cmp.right).type != LiteralType.NULL || cmp.operator == ComparisonOperator.IN && cmp.right instanceof ListLiteral);
			if (!eq) {
				out.add(combine(t));
				continue;
			}
			String key = cmp.left.toString().toUpperCase();
			ComparisonExpression in = byColumn.get(key);
			if (in == null) {
				in = new ComparisonExpression(cmp.left, ComparisonOperator.IN, new ListLiteral(new ExpressionList<>()));
				byColumn.put(key, in);
				out.add(in);
			}
			List<Expression> values = ((ListLiteral) in.right).elements;
			if (cmp.right instanceof ListLiteral) {
				values.addAll(((ListLiteral) cmp.right).elements);
			} else {
				values.add(cmp.right);
			}
		}
		Expression result = null;
		for (Expression t : out) {
			if (t instanceof ComparisonExpression && byColumn.containsValue(t) && ((ListLiteral) ((ComparisonExpression) t).right).elements.size() == 1) {
				t = new ComparisonExpression(((ComparisonExpression) t).left, ComparisonOperator.EQUAL, ((ListLiteral) ((ComparisonExpression) t).right).elements.get(0));
			}
			result = result == null ? t : new CompositeExpression(CompositeOperator.Or, result, t);
		}
		return result;
	}

	private static void flatten(Expression e, List<Expression> terms) {
		if (e instanceof CompositeExpression && ((CompositeExpression) e).operator == CompositeOperator.Or) {
			flatten(((CompositeExpression) e).left, terms);
			flatten(((CompositeExpression) e).right, terms);
		} else {
			terms.add(e);
		}
	}
}
