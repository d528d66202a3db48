/*
 * Rule registered as ColumnType.DistinctLimitNormalizer that applies only to query nodes and hands
 * each one to a new NestedQueryVisitor, together with the shared column context and error list.
 */
package BelviLin;

import java.util.List;

public class DistinctLimitRewriter extends AbstractRuleVisitor{

    public DistinctLimitRewriter(ColumnContext context, List<Exception> errors) {
        super(ColumnType.DistinctLimitNormalizer, context, errors);
    }

    @Override
    public void visit(Node node, Context context)
    {
        NestedQueryVisitor visitor = new NestedQueryVisitor(null, errors);
        // Errors found by the visitor go into the same errors list that was passed to the
        // constructor.
        visitor.run(node, columnContext, context);
    }

    @Override
    protected boolean accepts(Node node)
    {
        return isQuery(node);
    }
}
