/*
 * Rewrites SELECT statements so that DISTINCT is expressed as GROUP BY. rewrite walks binary
 * expressions down to their select operands and runs a JoinSubqueryRewriter on each. It then
 * either wraps the distinct select in a grouped subquery when its columns require that, or turns
 * DISTINCT into a GROUP BY over the select list. The nested ValueMatcher maps ORDER BY expressions
 * onto select columns by comparing their printed SQL text, so order-by items can refer to output
 * names of the wrapped query.
 */
package BelviLin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ExpressionSubstitutor extends BaseRewriter
{
	public ExpressionSubstitutor(BaseRewriter parent, List<Exception> errors)
    {
        super(parent, errors);
    }
    
	@Override
	public void rewrite(Node node, ColumnContext columnContext, Context context) throws Exception
	{
		// Both sides of a binary node are rewritten in turn; any other node is treated as a select
		// statement.
		if (node instanceof BinaryExpression)
		{
			this.rewrite(((BinaryExpression)node).getLeft(), columnContext, context);
			this.rewrite(((BinaryExpression)node).getRight(), columnContext, context);
		}
		else
		{
			JoinSubqueryRewriter joinRewriter = new JoinSubqueryRewriter(this, this.exceptions, columnContext, context);
			joinRewriter.apply(node);
			SelectStatementNode select = (SelectStatementNode)node;
			// A select without FROM is left as the join rewrite produced it.
			if (select.getFrom() == null)
			{
				return;
			}

			if (select.isDistinct() && JoinUtil.requiresSubquery(select.getColumns()))
			{
				ExpressionList orderBy = select.getOrderBy();
				// ORDER BY items are rewritten on a copy, and the copy is stored only when every
				// item matches a select column. If any item fails to match, the method returns and
				// the statement keeps DISTINCT and its original ORDER BY.
				if (orderBy != null && orderBy.size() > 0)
				{
					ExpressionList newOrderBy = (ExpressionList)orderBy.clone();
					ValueMatcher matcher = new ValueMatcher();
					matcher.loadValues(select.getColumns());

					for (int i = 0; i < newOrderBy.size(); ++i)
					{
						OrderItem item = (OrderItem)newOrderBy.get(i);
						Expression expression = item.getExpression();
						if (!matcher.matches(expression, (Expression)null))
						{
							return;
						}

						// An order-by expression whose printed text equals a function-call
						// column's is replaced by a reference to that column by name; otherwise
						// the item stays as it was.
						Expression replacement = matcher.combine(expression, (Expression)null);
						if (replacement != expression)
						{
							newOrderBy.set(i, new OrderItem(replacement, item.getDirection()));
						}
					}

					select.setOrderBy(newOrderBy);
				}

				// The distinct select is moved into a subquery and grouped by its columns
				ExpressionList columnRefs = new ExpressionList();
				// innerColumns keeps the original column expressions for the subquery, while
				// columnRefs refers to them by name from the outer query.
				ExpressionList innerColumns = new ExpressionList();
				Iterator columnIterator = select.getColumns().iterator();

				while (columnIterator.hasNext())
				{
					ResolvedExpression column = (ResolvedExpression)columnIterator.next();
					innerColumns.add(column);
					columnRefs.add(new ColumnPair(column.getName()));
				}

				ExpressionList groupBy = new ExpressionList();
				Iterator refIterator = columnRefs.iterator();

				// The outer GROUP BY lists the same name references as the outer select list.
				while (refIterator.hasNext())
				{
					ResolvedExpression columnRef = (ResolvedExpression)refIterator.next();
					groupBy.add(columnRef);
				}

				// The inner copy loses ORDER BY and DISTINCT. The outer select keeps the rewritten
				// ORDER BY and its HAVING, and reads from the subquery under the original FROM
				// alias.
				SelectStatementNode inner = (SelectStatementNode) select.clone();
				inner.setColumns(innerColumns);
				inner.getOrderBy().clear();
				inner.setDistinct(false);
				Expression2 subquery = Expression2.forSelect(inner).withAlias(select.getFrom().getAlias()).build();
				select.setColumns(columnRefs);
				select.setGroupBy(groupBy, select.getHaving());
				select.setFrom(subquery);
				select.setDistinct(false);
			}
			else if (select.isDistinct() && 0 == select.getGroupBy().size() && !JoinUtil.containsAggregate(select.getColumns()))
			{
				ExpressionList groupBy = select.getGroupBy();
				Iterator columnIterator = select.getColumns().iterator();

				while (columnIterator.hasNext())
				{
					ResolvedExpression column = (ResolvedExpression)columnIterator.next();
					// Aliased columns are grouped by name, others by their expression.
					if (column.isAliased())
					{
						groupBy.add(new ColumnPair(column.getName()));
					}
					else
					{
						groupBy.add(column);
					}
				}

				select.setDistinct(false);
				select.setGroupBy(groupBy, select.getHaving());
			}
		}
	}
	
	/**
	 * Matches expressions against a select list; if getInstance throws, the evaluator stays null
	 * and nothing matches.
	 */
	class ValueMatcher implements Combiner
	{
		private ExpressionList<ResolvedExpression> rowDefinitions;
		private ArrayList<String> keyValues;
		private SqlFormatter evaluator;
		
		public ValueMatcher()
		{
			try
			{
				this.evaluator = SqlFormatter.getInstance();
			}
			catch (Exception e)
			{
			}
		}
		
		/**
		 * Fills keyValues in step with definitions. Each function-call column gets its printed SQL
		 * text, and every other column, or one that fails to print, gets null, so index i in both
		 * lists refers to the same column.
		 */
		public void loadValues(ExpressionList<ResolvedExpression> definitions)
		{
			this.rowDefinitions = definitions;
			boolean added;
			this.keyValues = new ArrayList();
			Iterator iterator = definitions.iterator();

			while (true)
			{
				ResolvedExpression definition;
				do
				{
					if (!iterator.hasNext())
					{
						return;
					}

					definition = (ResolvedExpression)iterator.next();
					added = false;

					try
					{
						if (this.evaluator != null && definition instanceof FunctionCall)
						{
							this.keyValues.add(this.evaluator.print(definition));
							added = true;
						}
					}
					catch (Exception e)
					{
					}
				} while (added);

				this.keyValues.add((String)null);
			}
		}
		
		@Override
		public boolean matches(Expression expression, Expression other)
		{
			// A column reference matches when its name equals any select column name, ignoring
			// case; failing that, its printed text is compared with the function-call keys.
			if (this.evaluator != null && expression instanceof ResolvedExpression)
			{
				if (expression instanceof ColumnPair)
				{
					ColumnPair column = (ColumnPair)expression;

					for (int i = 0; i < this.rowDefinitions.size(); ++i)
					{
						ResolvedExpression definition = (ResolvedExpression)this.rowDefinitions.get(i);
						if (StringUtils.equalsIgnoreCase(column.getName(), definition.getName()))
						{
							return true;
						}
					}
				}

				String key;
				try
				{
					key = this.evaluator.print(expression);
				}
				catch (Exception e)
				{
					// An expression that cannot be printed never matches.
					return false;
				}

				for (int i = 0; i < this.rowDefinitions.size(); ++i)
				{
					String keyValue = (String)this.keyValues.get(i);
					if (!StringUtils.isNullOrEmpty(keyValue) && key.equals(keyValue))
					{
						return true;
					}
				}

				return false;
			}
			else
			{
				return false;
			}
		}

		@Override
		public Expression combine(Expression expression, Expression other)
		{
			// Returns the expression itself when printing fails or no key matches, so callers
			// detect a replacement by identity.
			if (this.evaluator != null && expression instanceof ResolvedExpression)
			{
				String key;
				try
				{
					key = this.evaluator.print(expression);
				}
				catch (Exception e)
				{
					return expression;
				}

				for (int i = 0; i < this.rowDefinitions.size(); ++i)
				{
					ResolvedExpression definition = (ResolvedExpression)this.rowDefinitions.get(i);
					String keyValue = (String)this.keyValues.get(i);
					if (!StringUtils.isNullOrEmpty(keyValue) && key.equals(keyValue))
					{
						return new ColumnPair(definition.getName());
					}
				}

				return expression;
			}
			else
			{
				return expression;
			}
		}
	}
}
