package BelviLin;

import java.util.List;

public final class EmptyGroupByOperator extends AbstractRuleVisitor
{
	public EmptyGroupByOperator( ColumnContext columnContext, List<Exception> problems )
	{
		super( ColumnType.EmptyGroupBy, columnContext, problems);
	}

	@Override
	public void process( Node root, Context context )
	{
		( new ExpressionTreeWalker( null, problems ) ).walk(root, columnContext, context );
	}

	@Override
	protected boolean isApplicable( Node root )
	{
		return isSelect( root ) && ( (SelectStatementNode) root ).getGroupByItems() != null && ( (SelectStatementNode) root ).getGroupByItems().size() == 1;
	}
}
