package BelviLin;

/** ComparisonQuantifier: a subquery compared with a value must return one column. */
public class QuantifierCheck {
	public void check(ParsedStatement statement) throws Exception {
		Node n = statement.getStatement();
		check(n == null ? null : n.where);
		if (n instanceof SelectStatementNode) {
			check(((SelectStatementNode) n).having);
		}
	}

	private void check(Expression e) throws ReportException2 {
		if (e instanceof CompositeExpression) {
			check(((CompositeExpression) e).left);
			check(((CompositeExpression) e).right);
		} else if (e instanceof ComparisonExpression && ((ComparisonExpression) e).right instanceof RowValueExpression) {
			ConstantRow q = ((RowValueExpression) ((ComparisonExpression) e).right).query;
			if (q.getColumns().size() != 1 || q.getColumns().get(0) instanceof WildcardColumn) {
				throw ErrorBuilder.create("ComparisonQuantifier", "The subquery compared in {0} must return exactly one column.", new Object[] { e });
			}
		}
	}
}
