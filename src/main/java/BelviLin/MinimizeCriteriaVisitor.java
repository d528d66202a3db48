/*
 * Rule visitor for the MinimizeCriteria column type that accepts only query and command nodes:
 * queries go to a QueryWriter, and commands go to a CommandRuleVisitor sharing the same error
 * list.
 */
package BelviLin;

import java.util.List;

final class MinimizeCriteriaVisitor extends AbstractRuleVisitor
{

	public MinimizeCriteriaVisitor(ColumnContext columnContext, Connection2 criteriaConfig, List<Exception> errors)
	{
		super(ColumnType.MinimizeCriteria, columnContext, errors);
		this.criteriaConfig = criteriaConfig;
	}

	@Override
	public void visit(Node node, Context context1)
	{
		if(isQuery(node))
		{
			try
			{
				boolean caseSensitive = false;
				if(criteriaConfig != null)
				{
					String queryMode = criteriaConfig.getProperty("QueryEngineMode");
					// caseSensitive stays false when there is no config, or when QueryEngineMode
					// does not match CaseSensitive.
					caseSensitive = StringUtils.equalsText("CaseSensitive", queryMode);
				}
				QueryWriter w = new QueryWriter(caseSensitive);
				w.write(new ParsedStatement(node));
			}
			catch(Exception ee)
			{
				// Errors are collected in the shared list rather than thrown, so visiting goes on.
				errors.add(ee);
			}
		}
		else if(isCommand(node))
		{
			new CommandRuleVisitor(null, errors).run(node, columnContext, context1);
		}
	}

	@Override
	protected boolean accepts(Node node)
	{
		return isQuery(node) || isCommand(node);
	}

	private Connection2 criteriaConfig;
}
