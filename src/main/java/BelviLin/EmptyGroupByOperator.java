/*
 * Rule visitor that applies to SELECT statements with exactly one GROUP BY item and walks them
 * with an ExpressionTreeWalker.
 */
package BelviLin;

import java.util.List;

public final class EmptyGroupByOperator extends AbstractRuleVisitor
{
	public EmptyGroupByOperator( ColumnContext columnContext, List<Exception> problems )
	{
		super( ColumnType.EmptyGroupBy, columnContext, problems);
	}

	@Override
	public void visit( Node root, Context context )
	{
		( new ExpressionTreeWalker( null, problems ) ).run(root, columnContext, context );
	}

	@Override
	protected boolean accepts( Node root )
	{
		// A null group-by list, or one with zero or several items, is not accepted.
		return isSelect( root ) && ( (SelectStatementNode) root ).getGroupByItems() != null && ( (SelectStatementNode) root ).getGroupByItems().size() == 1;
	}
}
