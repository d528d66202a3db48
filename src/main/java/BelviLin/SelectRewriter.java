package BelviLin;

import java.util.List;

/** A rewriter that edits each SELECT of a query: both sides of a set operation, FROM subqueries first. */
public abstract class SelectRewriter extends BaseRewriter {
	protected SelectRewriter(BaseRewriter parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void rewrite(Node node, ColumnContext columns, Context context) throws Exception {
		if (node instanceof BinaryExpression) {
			rewrite(((BinaryExpression) node).getLeft(), columns, context);
			rewrite(((BinaryExpression) node).getRight(), columns, context);
		} else if (node instanceof SelectStatementNode) {
			new JoinSubqueryRewriter(this, errors, columns, context).rewrite(node);
			rewriteSelect((SelectStatementNode) node, columns, context);
		}
	}

	protected abstract void rewriteSelect(SelectStatementNode select, ColumnContext columns, Context context) throws Exception;
}
