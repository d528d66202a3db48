package BelviLin;

/** Tree edits on expressions: replace through a Combiner, AND two criteria. */
public class JoinBuilder {
	/** A copy of e where each part the combiner matches is replaced by its combine; e itself if nothing matched. */
	@SuppressWarnings("unchecked")
	public static <T extends Expression> T replace(T e, Expression parent, Combiner c) {
		if (e == null) {
			return null;
		}
		if (c.matches(e, parent)) {
			return (T) c.combine(e, parent);
		}
		if (e instanceof CompositeExpression || e instanceof ComparisonExpression) {
			boolean composite = e instanceof CompositeExpression;
			Expression l = composite ? ((CompositeExpression) e).left : ((ComparisonExpression) e).left;
			Expression r = composite ? ((CompositeExpression) e).right : ((ComparisonExpression) e).right;
			Expression nl = replace(l, e, c), nr = replace(r, e, c);
			if (nl == l && nr == r) {
				return e;
			}
			return (T) (composite ? new CompositeExpression(((CompositeExpression) e).operator, nl, nr)
					: new ComparisonExpression(nl, ((ComparisonExpression) e).operator, nr));
		}
		ExpressionList<Expression> args = e instanceof FunctionCall ? ((FunctionCall) e).arguments : e instanceof ListLiteral ? ((ListLiteral) e).elements : null;
		if (args != null) {
			ExpressionList<Expression> out = new ExpressionList<>();
			boolean changed = false;
			for (Expression a : args) {
				Expression n = replace(a, e, c);
				changed |= n != a;
				out.add(n);
			}
			if (!changed) {
				return e;
			}
			Expression copy = (Expression) e.clone();
			if (copy instanceof FunctionCall) {
				((FunctionCall) copy).arguments = out;
			} else {
				((ListLiteral) copy).elements = out;
			}
			return (T) copy;
		}
		if (e instanceof AliasedExpression) {
			Expression in = ((AliasedExpression) e).expression, n = replace(in, e, c);
			return n == in ? e : (T) new AliasedExpression(((AliasedExpression) e).alias, n);
		}
		return e;
	}

	public static <T extends Expression> T rewrite(T e, Expression parent, Combiner c) {
		return replace(e, parent, c);
	}

	/** a AND b; either may be null. */
	public static Expression combine(Expression a, Expression b) {
		return a == null ? b : b == null ? a : new CompositeExpression(CompositeOperator.And, a, b);
	}
}
