/*
 * Rewrites function calls in a query for a target database before normal transformation.
 * visitColumn first handles unpartitioned ROW_NUMBER windows and the DATABASE, SCHEMA and
 * MYSQL_SYSTEM_VARIABLE functions. It then applies at most one rule from the list built in the
 * constructor, and always hands the result to the parent visitor. visitExpression also rewrites
 * the arguments of nested calls.
 */
package BelviLin;

import java.util.ArrayList;

final class SqlTransformer
  extends ExpressionTransformer
{
  private final String databaseName;
  /**
   * One rename rule per RENAMES pair followed by the OCTET_LENGTH rule; order matters because only
   * the first matching rule is applied.
   */
  private final ArrayList<ExpressionRule> rewriters = new ArrayList<ExpressionRule>();
  
  public SqlTransformer(String databaseName)
  {
    this.databaseName = databaseName;
    for (String[] rename : FunctionRenameRule.RENAMES)
      rewriters.add(new FunctionRenameRule(rename[0], rename[1]));
    rewriters.add(new OctetLengthRewriter());
  }
  
  @Override
  protected ResolvedExpression visitColumn(ResolvedExpression node)
    throws Exception
  {
    if ((node instanceof FunctionCall)) {
      if (clause == SqlClause.COLUMNS) {
        if (StringUtils.equalsIgnoreCase("ROW_NUMBER", node.getName()))
        {
          FunctionCall call = (FunctionCall)node;
          // ROW_NUMBER without a window is left unchanged.
          if (call.getWindow() == null) {
            return node;
          }
          ColumnWindow over = call.getWindow();
          if (((over.getPartitionBy() == null) || (over.getPartitionBy().size() == 0)) && (over.getFrame() == null))
          {
            // an unpartitioned window's ordering moves to the statement itself
            if ((over.getOrderBy() != null) && ((statement instanceof SelectStatementNode)))
            {
              ExpressionList list = ((SelectStatementNode)statement).getOrderBy();
              // The window's ordering is appended after the statement's own: ROW_NUMBER() OVER
              // (ORDER BY a) in a query ending in ORDER BY b gives ORDER BY b, a.
              list.addAll(over.getOrderBy());
              ((SelectStatementNode)statement).setOrderBy(list);
            }
            FunctionCall newCall;
            // The replacement takes no arguments and keeps the caller's alias, or uses ROW_NUMBER
            // as the alias so the output column name stays the same.
            if (call.hasAlias()) {
              newCall = new FunctionCall("_ROW_NUMBER_", call.getAlias(), new ExpressionList<Expression>(), null);

            }
            else
            {
              newCall = new FunctionCall("_ROW_NUMBER_", "ROW_NUMBER", new ExpressionList<Expression>(), null);
            }
            return newCall;
          }
        }
      }
    }
    if (((node instanceof FunctionCall)) && (
      (clause == SqlClause.CRITERIA) || (clause == SqlClause.COLUMNS)))
    {
      FunctionCall func = (FunctionCall)node;
      if ((StringUtils.equalsIgnoreCase("DATABASE", func.getName())) || (StringUtils.equalsIgnoreCase("SCHEMA", func.getName())) || (StringUtils.equalsIgnoreCase("MYSQL_SYSTEM_VARIABLE", func.getName())))
      {
        FunctionCall copy = (FunctionCall)func.clone();
        
        // The configured database name is appended as a string literal argument to a clone,
        // leaving the visited node untouched; DATABASE() becomes DATABASE('name').
        copy.getArguments().add(new Literal(LiteralType.STRING, databaseName));
        
        return copy;
      }
    }
    for (ExpressionRule rewriter : rewriters) {
      if (rewriter.canTranslate(node))
      {
        node = (ResolvedExpression)rewriter.translate(node);
        // Once one rule translates the node, the rest are skipped.
        break;
      }
    }
    return super.visitColumn(node);
  }
  
  @Override
  protected Expression visitExpression(Expression node)
    throws Exception
  {
    if ((node instanceof FunctionCall))
    {
      FunctionCall call = (FunctionCall)node;
      // Arguments are replaced in place, depth first, so nested calls like UPPER(DATABASE()) are
      // visited before the parent visitor sees the outer call.
      for (int i = 0; i < call.getArguments().size(); i++)
      {
        Expression arg = (Expression)call.getArguments().get(i);
        arg = visitExpression(arg);
        call.getArguments().set(i, arg);
      }
    }
    return super.visitExpression(node);
  }
}
