/*
 * Rule visitor for query nodes that collects value constraints with ValueConstraintCollector. The
 * constraints are treated as case-sensitive only when the connection's QueryEngineMode property
 * equals CaseSensitive, and exceptions from collection go into the shared errors list instead of
 * propagating.
 */
package BelviLin;

import java.util.List;

final class CaseAwareFilter
  extends AbstractRuleVisitor
{
  private final Connection2 options;
  
  public CaseAwareFilter(ColumnContext columnContext, Connection2 options, List<Exception> exceptions)
  {
    super(ColumnType.ValuesConstrainedCriteria, columnContext, exceptions);
    this.options = options;
  }
  
  @Override
  protected boolean accepts(Node node)
  {
    return isQuery(node);
  }
  
  @Override
  public void visit(Node node, Context context)
  {
    try
    {
      boolean isCaseSensitive = (this.options != null) && (StringHelper.textEquals("CaseSensitive", this.options.getProperty("QueryEngineMode")));
      new ValueConstraintCollector(this.columnContext, isCaseSensitive, context).collect(new ParsedStatement(node));
    }
    catch (Exception exc)
    {
      this.errors.add(exc);
    }
  }
}
