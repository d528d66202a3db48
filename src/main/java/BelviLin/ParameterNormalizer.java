/*
 * Rewrites a parsed query tree in place. Binary expressions are split and each side is rewritten
 * on its own. Any other node first goes through a JoinSubqueryRewriter and is then treated as a
 * SELECT. A DISTINCT select with a FROM clause and a single aliased column loses DISTINCT and has
 * its column list replaced by the literal 1.
 */
package BelviLin;

import java.util.List;

final class ParameterNormalizer extends BaseRewriter{
    private static final Literal ONE_LITERAL = new Literal(LiteralType.NUMBER, "1");
    public ParameterNormalizer(BaseRewriter rewriter, List<Exception> errors){
        super(rewriter, errors);
    }

    @Override
    public void rewrite(Node node, ColumnContext outer, Context context)
            throws Exception{
        if (node instanceof BinaryExpression){
            rewrite(((BinaryExpression)node).getLeft(), outer, context);
            rewrite(((BinaryExpression)node).getRight(), outer, context);
            return;
        }
        // The nested rewriter runs before the DISTINCT check, so that check sees the rewritten
        // select.
        new JoinSubqueryRewriter(this, errors, outer, context).rewrite(node);
        SelectStatementNode select = (SelectStatementNode)node;
        // Selects without a FROM clause keep DISTINCT and their columns unchanged.
        if (select.getFromClause() == null)
            return;
        // For example, SELECT DISTINCT a AS x FROM t becomes SELECT 1 FROM t with DISTINCT
        // cleared.
        if (select.isDistinct() && (select.getColumns().size() == 1) && (select.getColumns().get(0) instanceof AliasedExpression)){
            select.setDistinct(false);
            select.replaceColumns(ONE_LITERAL);
        }
    }
}
