/*
 * Rule visitor that, for query and command nodes, parses the node into a ParsedStatement and runs
 * CriteriaChecker on it. Any exception goes into the shared list instead of being thrown.
 */
package BelviLin;

import java.util.List;

public final class ContradictoryCriteriaCheck extends AbstractRuleVisitor
{
  public ContradictoryCriteriaCheck(ColumnContext schema, List<Exception> exceptions)
  {
    super(ColumnType.ContradictoryCriteria, schema, exceptions);
  }

  @Override
  protected boolean accepts(Node node)
  {
    return isQuery(node) || isCommand(node);
  }

  @Override
  public void visit(Node node,Context arg)
  {
    try
    {
      ParsedStatement parsed = new ParsedStatement(node);

      new CriteriaChecker().check(parsed);
    }
    catch(Exception exc)
    {
      exceptions.add(exc);
    }
  }

}
