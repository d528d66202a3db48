package BelviLin;

/** Walks the plan of a query: its FROM, each JOIN and the GROUP BY as operators, and the queries in FROM and JOIN. */
class TreeVisitor {
	protected boolean visitNode(Node node) throws Exception {
		if (node instanceof SelectStatementNode) {
			SelectStatementNode s = (SelectStatementNode) node;
			visitTable(s.getFrom());
			for (JoinClause j : s.getJoins()) {
				visitOperator(new JoinOperator(j));
				visitTable(j.getTarget());
			}
			if (s.isGrouped()) {
				visitOperator(new GroupByOperator(s.getGroupBy()));
			}
		}
		return true;
	}

	private void visitTable(Expression2 table) throws Exception {
		if (table != null && table.isSubquery()) {
			visitNode(table.getSubquery());
		}
	}

	protected RowMetadata visitOperator(RowMetadata rowset) throws Exception {
		return rowset;
	}
}
