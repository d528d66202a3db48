package BelviLin;

/** Walks every expression of a statement (select items, WHERE, GROUP BY, HAVING, ORDER BY, subqueries) and lets subclasses replace them. */
public abstract class ExpressionVisitor {
	protected SqlClause clause = SqlClause.NONE;
	protected Node statement;

	public void transform(ParsedStatement statement) throws Exception {
		walk(statement.getStatement());
	}

	protected void walk(Node n) throws Exception {
		if (n instanceof BinaryExpression) {
			walk(((BinaryExpression) n).getLeft());
			walk(((BinaryExpression) n).getRight());
			return;
		}
		if (n == null) {
			return;
		}
		if (n.table != null && n.table.isSubquery()) {
			walk(n.table.getSubquery());
		}
		statement = n;
		clause = SqlClause.COLUMNS;
		for (int i = 0; i < n.columns.size(); i++) {
			n.columns.set(i, visitColumn(n.columns.get(i)));
		}
		clause = SqlClause.CRITERIA;
		n.where = visitExpression(n.where);
		if (n instanceof SelectStatementNode) {
			SelectStatementNode s = (SelectStatementNode) n;
			clause = SqlClause.GROUPBY;
			for (int i = 0; i < s.groupBy.size(); i++) {
				s.groupBy.set(i, visitExpression(s.groupBy.get(i)));
			}
			clause = SqlClause.HAVING;
			s.having = visitExpression(s.having);
			clause = SqlClause.ORDERBY;
			for (int i = 0; i < s.orderBy.size(); i++) {
				s.orderBy.set(i, new OrderItem(visitExpression(s.orderBy.get(i).getExpression()), s.orderBy.get(i).getDirection()));
			}
		}
		clause = SqlClause.NONE;
	}

	protected ResolvedExpression visitColumn(ResolvedExpression column) throws Exception {
		if (column instanceof AliasedExpression && ((AliasedExpression) column).getInner() instanceof TernaryExpression) {
			return rewriteAliased((AliasedExpression) column);
		}
		return column instanceof FunctionCall ? rewriteCall((FunctionCall) column) : column;
	}

	protected Expression visitExpression(Expression e) throws Exception {
		return e == null ? null : rewriteNode(e);
	}

	/** The expression with its inner function calls and ternaries rewritten. */
	protected Expression rewriteNode(Expression e) throws Exception {
		Exception[] failed = new Exception[1];
		Expression out = JoinBuilder.replace(e, null, new Combiner() {
			public boolean matches(Expression x, Expression parent) {
				return x != e && (x instanceof FunctionCall || x instanceof TernaryExpression);
			}

			public Expression combine(Expression x, Expression parent) {
				try {
					return x instanceof FunctionCall ? rewriteCall((FunctionCall) x) : rewriteNode(x);
				} catch (Exception ex) {
					failed[0] = ex;
					return x;
				}
			}
		});
		if (failed[0] != null) {
			throw failed[0];
		}
		return out;
	}

	protected ResolvedExpression rewriteAliased(AliasedExpression e) throws Exception {
		return new AliasedExpression(e.getAlias(), rewriteNode(e.getInner()));
	}

	protected ResolvedExpression rewriteCall(FunctionCall f) throws Exception {
		return (ResolvedExpression) rewriteNode(f);
	}
}
