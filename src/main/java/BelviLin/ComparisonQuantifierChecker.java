/*
 * Rule visitor registered under the ComparisonQuantifier column type. It accepts only nodes that
 * isQuery reports as queries, and for each one runs a QuantifierCheck over a ParsedStatement built
 * from that node. Any exception is collected into the shared errors list instead of being thrown.
 */
package BelviLin;

import java.util.List;

final class ComparisonQuantifierChecker extends AbstractRuleVisitor
{
    public ComparisonQuantifierChecker(ColumnContext builder, List<Exception> errors)
    {
        super(ColumnType.ComparisonQuantifier, builder, errors);
    }

    @Override
    protected boolean accepts(Node stn)
    {
        if (isQuery(stn))
        {
            return true;
        }

        return false;
    }

    @Override
    public void visit(Node stn, Context data)
    {
        try
        {
            QuantifierCheck cur = new QuantifierCheck();
            ParsedStatement p = new ParsedStatement(stn);
            cur.check(p);
        }
        catch (Exception ex)
        {
            // Recording the failure instead of rethrowing lets the traversal go on to later nodes.
            errors.add(ex);
        }
    }
}
