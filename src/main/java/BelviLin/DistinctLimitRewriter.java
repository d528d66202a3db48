package BelviLin;

import java.util.List;

public class DistinctLimitRewriter extends AbstractRuleVisitor{

    public DistinctLimitRewriter(ColumnContext context, List<Exception> errors) {
        super(ColumnType.DistinctLimitNormalizer, context, errors);
    }

    @Override
    public void rewrite(Node node, Context context)
    {
        NestedQueryVisitor visitor = new NestedQueryVisitor(null, columnContext);
        visitor.visit((ConstantRow)node, errors, context);
    }

    @Override
    protected boolean isApplicable(Node node)
    {
        return matches(node);
    }
}
