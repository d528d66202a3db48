/*
 * Rule visitor that, for SELECT query nodes, renames clashing column aliases and stores the list
 * back on the node. Columns are scanned from last to first. A column whose alias matches others
 * gets the match count appended, then is checked again under its new alias. Exceptions, including
 * a failed cast of the node, go into the shared list.
 */
package BelviLin;

import java.util.List;

final class UniqueAliasFixRule extends AbstractRuleVisitor
{
  public UniqueAliasFixRule(ColumnContext schema, List<Exception> exceptions)
  {
    super(ColumnType.FixUniqueAlias, schema, exceptions);
  }

  @Override
  public void visit(Node node,Context arg)
  {
    try
    {
      fixQuery((ConstantRow)node);
    }
    catch(Exception exc)
    {
      exceptions.add(exc);
    }
  }

  @Override
  protected boolean accepts(Node node)
  {
    return isQuery(node);
  }

  private static ConstantRow fixQuery(ConstantRow query) throws Exception
  {
    if(query instanceof SelectStatementNode)
    {
      SelectStatementNode node = (SelectStatementNode)query;

      ExpressionList<ResolvedExpression> cols = node.getColumns();

      node.getWhere();
      node.getGroupBy();
      node.getHaving();
      node.getOrderBy();
      node.getLimit();
      node.getOffset();
      node.getJoins();

      renameDuplicates(cols, node.getFrom());

      node.setColumns(cols);

      return node;
    }
    else
      return query;
  }

  private static void renameDuplicates(ExpressionList<ResolvedExpression> columns, Expression2 from) throws Exception
  {
    if(columns == null)
      return;

    int i = columns.size()-1;

    // A renamed column is checked again under its new alias before moving on
    while(i >= 0)
    {
      ResolvedExpression exp = columns.get(i);

      // Only non-wildcard column references and function calls are renamed. Other expressions keep
      // their alias.
      if((!(exp instanceof ColumnPair) || exp instanceof WildcardColumn) &&
          !(exp instanceof FunctionCall))
      {
        i--;
        continue;
      }

      String name = exp.getAlias();
      int count = 0;

      if(name != null)
        for(int j = 0;j < columns.size();j++)
        {
          ResolvedExpression aliasedToCheck = columns.get(j);

          if(j == i || aliasedToCheck.getAlias() == null)
            continue;

          boolean match = false;

          // Aliases clash when equal ignoring case and referring to the same table. That means
          // both unqualified, both with equal table aliases, or one unqualified and the other's
          // table alias equal to the FROM alias.
          if(name.equalsIgnoreCase(aliasedToCheck.getAlias()))
          {
            if(aliasedToCheck.getTable() == null || exp.getTable() == null)
            {
              if(aliasedToCheck.getTable() != null)
                match = aliasedToCheck.getTable().getAlias().equalsIgnoreCase(from.getAlias());
              else if(exp.getTable() != null)
                match = exp.getTable().getAlias().equalsIgnoreCase(from.getAlias());
              else
                match = true;
            }
            else
              match = aliasedToCheck.getTable().getAlias().equalsIgnoreCase(exp.getTable().getAlias());
          }

          if(match)
            count++;
        }

      if(count > 0)
      {
        // Example: three columns aliased id. The last finds two matches and becomes id2;
        // rechecked, it has no clash, so i moves left. The middle one finds one match and becomes
        // id1, and the first keeps id.
        String newAlias = name+count;

        if(exp instanceof ColumnPair)
          exp = new ColumnPair(exp.getTable(), exp.getName(), newAlias, exp.getType());
        else if(exp instanceof FunctionCall)
        {
          exp = (ResolvedExpression)exp.clone();
          exp.setAlias(newAlias);
        }

        columns.set(i, exp);
        continue;
      }

      i--;
    }
  }
}
