/*
 * Rewriter that, for a node passing its ConstantRow check, first runs a JoinSubqueryRewriter over
 * it and then shortens the aliases of long function-call columns. A binary expression is handled
 * by recursing into both sides. The column list is rebuilt and set back only when at least one
 * alias changed.
 */
package BelviLin;

import java.util.List;

public class LongStringTruncator
  extends BaseRewriter
{
  public LongStringTruncator(BaseRewriter rewriter, List<Exception> errors)
  {
    super(rewriter, errors);
  }
  
  @Override
  public void rewrite(Node node, ColumnContext columnContext, Context context)
    throws Exception
  {
    if (!(node instanceof ConstantRow)) {
      return;
    }
    if ((node instanceof BinaryExpression))
    {
      // Both operands are rewritten independently with the same column and query context.
      rewrite(((BinaryExpression)node).getLeft(), columnContext, context);
      rewrite(((BinaryExpression)node).getRight(), columnContext, context);
      return;
    }
    JoinSubqueryRewriter sub = new JoinSubqueryRewriter(this, errors, columnContext, context);
    sub.visit(node);
    
    SelectStatementNode s = (SelectStatementNode)node;
    ExpressionList columns = new ExpressionList<>();
    boolean altered = false;
    // generated aliases longer than 128 characters are cut to 128
    for (ResolvedExpression expr : s.getColumns()) {
      // Only aliases that equal the formatted function text, ignoring case, are treated as
      // generated. A 200-character alias like that becomes its first 128 characters, while a user
      // alias of any length is kept.
      if (((expr instanceof FunctionCall)) && 
        (StringUtils.equalsIgnoreCase(expr.getAlias(), SqlFormatter.getInstance().format(expr))) && (expr.getAlias().length() > 128))
      {
        altered = true;
        String alias = expr.getAlias().substring(0, 128);
        // The alias is changed on a clone so the expression in the original list is not altered.
        FunctionCall f = (FunctionCall)expr.clone();
        f.setAlias(alias);
        columns.add(f);
      }
      else
      {
        columns.add(expr);
      }
    }
    if (altered) {
      s.setColumns(columns);
    }
  }
}
