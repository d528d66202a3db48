/*
 * Rule visitor for constant columns that accepts only query nodes and hands each visited node to a
 * new AggregateColumnRewriter, which shares this visitor's error list.
 */
package BelviLin;

import java.util.List;

final class ConstantColumnFilter extends AbstractRuleVisitor
{
	public ConstantColumnFilter(ColumnContext columnContext, List<Exception> exceptions)
	{
		super(ColumnType.ConstantColumn, columnContext, exceptions);
	}

	@Override
	public void visit(Node node, Context context)
	{
		AggregateColumnRewriter rewriter = new AggregateColumnRewriter(null, errors);
		
		rewriter.run(node, columnContext, context);
	}

	@Override
	protected boolean accepts(Node node)
	{
		if (isQuery(node))
		{
			return true;
		}
		
		return false;
	}
}
