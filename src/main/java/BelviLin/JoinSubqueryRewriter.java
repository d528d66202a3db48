package BelviLin;

import java.util.List;

/** Runs the owner rewriter on each subquery in a SELECT's FROM and JOINs, innermost first. */
public class JoinSubqueryRewriter {
	private final BaseRewriter owner;
	private final ColumnContext columns;
	private final Context context;

	public JoinSubqueryRewriter(BaseRewriter owner, List<Exception> errors, ColumnContext columns, Context context) {
		this.owner = owner;
		this.columns = columns;
		this.context = context;
	}

	public void rewrite(Node node) throws Exception {
		if (!(node instanceof SelectStatementNode)) {
			return;
		}
		SelectStatementNode s = (SelectStatementNode) node;
		if (s.getFrom() != null && s.getFrom().isSubquery()) {
			owner.rewrite(s.getFrom().getSubquery(), columns, context);
		}
		for (JoinClause j : s.getJoins()) {
			if (j.getTarget().isSubquery()) {
				owner.rewrite(j.getTarget().getSubquery(), columns, context);
			}
		}
	}

	public void process(Node node) throws Exception { rewrite(node); }

	public void apply(Node node) throws Exception { rewrite(node); }

	public void visit(Node node) throws Exception { rewrite(node); }

	public void visitSelect(Node node) throws Exception { rewrite(node); }
}
