/*
 * Rule visitor registered for ColumnType.NestedJoin that accepts only query nodes and passes each
 * visit to a new NestedJoinProcessor, with no parent rewriter and the shared error list.
 */
package BelviLin;

import java.util.List;

final class NestedJoinRewriter
  extends AbstractRuleVisitor
{
  public NestedJoinRewriter(ColumnContext columnContext, List<Exception> errors)
  {
    super(ColumnType.NestedJoin, columnContext, errors);
  }
  
  @Override
  public void visit(Node node, Context ctx)
  {
    NestedJoinProcessor rewriter = new NestedJoinProcessor(null, errors);
    rewriter.run(node, columnContext, ctx);
  }
  
  @Override
  protected boolean accepts(Node node)
  {
    return isQuery(node);
  }
}
