/*
 * Applies expression rules to each accepted node, recursing through binary expressions so every
 * non-binary operand gets its own RuleApplier pass; any exception is added to the shared errors
 * list instead of propagating.
 */
package BelviLin;

import java.util.List;

/**
 * Performs the actual rewrite pass of the rewriter.
 */
final class RewriteVisitor extends AbstractRuleVisitor{

    public RewriteVisitor(ColumnType type, Connection2 resolver, ColumnContext context, List<Exception> errors, java.util.List<ExpressionRule> rules){
        super(type, context, errors);
        this.rules = rules;
        this.resolver = resolver;
    }

    private final java.util.List<ExpressionRule> rules;
    private Connection2 resolver;

    @Override
    public void visit(Node node, Context context){
        try{

            // Without a resolver the rules receive a null binding.
            Binding binding = this.resolver == null ? null : new Binding(this.resolver, node);
            rewrite((ConstantRow)node, rules, binding);

        }catch(Exception ex){
            errors.add(ex);
        }
    }

    @Override
    protected boolean accepts(Node node){
        return isQuery(node) || (node instanceof ConstantRow);
    }

    /**
     * Both operands are rewritten, left then right, sharing the same rules and binding; the
     * returned node is the input itself and the callers here ignore it.
     */
    private static ConstantRow rewrite(ConstantRow item, java.util.List<ExpressionRule> rules, Binding binding) throws Exception{
        if (item instanceof BinaryExpression){

            BinaryExpression expr = (BinaryExpression)item;
            ConstantRow left = expr.getLeft();
            ConstantRow right = expr.getRight();

            rewrite(left, rules, binding);
            rewrite(right, rules, binding);

            return item;
        }else{

            RuleApplier applier = new RuleApplier(rules, binding);
            applier.apply(new ParsedStatement(item));
            return (SelectStatementNode)item;
        }
    }
}
