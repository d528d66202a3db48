package BelviLin;

import java.util.List;

final class ConstantColumnFilter extends AbstractRuleVisitor
{
	public ConstantColumnFilter(ColumnContext columnContext, List<Exception> exceptions)
	{
		super(ColumnType.ConstantColumn, columnContext, exceptions);
	}

	@Override
	public void apply(Node node, Context context)
	{
		AggregateColumnRewriter rewriter = new AggregateColumnRewriter(null, columnContext);
		
		rewriter.rewrite((ConstantRow) node, column, context);
	}

	@Override
	protected boolean accepts(Node node)
	{
		if (matches(node))
		{
			return true;
		}
		
		return false;
	}
}
