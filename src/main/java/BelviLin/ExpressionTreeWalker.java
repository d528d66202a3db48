/*
 * Rewriter that acts only on ConstantRow nodes. Binary expressions are walked through both
 * operands, right first. Any other node is treated as a select statement and passed through a
 * JoinSubqueryRewriter. After that, a values list consisting of one empty list literal is cleared.
 */
package BelviLin;

import java.util.List;

class ExpressionTreeWalker extends BaseRewriter
{

    public ExpressionTreeWalker(BaseRewriter parent, List<Exception> errors)
    {
        super(parent, errors);
    }

    @Override
    public void rewrite(Node stn, ColumnContext alias, Context data) throws Exception
    {
        Node n = stn;
        // Nodes that are not ConstantRow, including operands reached by the recursion below, are
        // left untouched.
        if (!(n instanceof ConstantRow))
        {
            return;
        }

        if (n instanceof BinaryExpression)
        {
            BinaryExpression be = (BinaryExpression) n;
            Node right = be.getRight();
            Node left = be.getLeft();
            // The right operand is rewritten before the left; each call applies the same
            // ConstantRow filter.
            rewrite(right, alias, data);
            rewrite(left, alias, data);
            return;
        }

        SelectStatementNode select = (SelectStatementNode) n;

        JoinSubqueryRewriter rw = new JoinSubqueryRewriter(this, errors, alias, data);
        rw.visit(select);

        // remove empty list like: IN ()
        if (select.getValues() != null &&
                select.getValues().size() == 1 &&
                select.getValues().get(0) instanceof ListLiteral &&
                ((ListLiteral) select.getValues().get(0)).getElements().size() == 0)
        {
            // For example, values [ListLiteral([])] becomes [], while [ListLiteral([1])] or
            // [ListLiteral([]), x] is kept as it is.
            select.getValues().clear();
        }
    }
}
