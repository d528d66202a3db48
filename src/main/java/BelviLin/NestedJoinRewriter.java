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
  public void apply(Node node, Context ctx)
  {
    NestedJoinProcessor rewriter = new NestedJoinProcessor(null, errors);
    rewriter.process((ConstantRow)node, columnContext, ctx);
  }
  
  @Override
  protected boolean isApplicable(Node node)
  {
    return canHandle(node);
  }
}
