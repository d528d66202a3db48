/*
 * Comparison expression whose right side is a constant row, wrapped in a RowValueExpression, plus
 * a negation flag. isConstant always reports false, and clone deep-copies the left side and the
 * row.
 */
package BelviLin;

public final class ExpressionNode extends ComparisonExpression {
    /**
     * True if negated.
     */
    private final boolean base;

    private final ConstantRow args;

    public ExpressionNode(Expression statement, ConstantRow item, boolean flags, ComparisonOperator op) {
        super(statement, op, new RowValueExpression(item));

        this.args = item;
        this.base = flags;
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public void accept(Visitor visitor) throws Exception {
        visitor.visit(this);
    }
    
    public ConstantRow getInner() {
        return args;
    }
    
    public boolean isNegated() {
        return base;
    }
    
    @Override
    public Object clone() {
        // Passing cloned parts through the constructor gives the copy its own RowValueExpression
        // instead of sharing the source's.
        return new ExpressionNode((Expression) getLeft().clone(), (ConstantRow)getInner().clone(), this.isNegated(), this.getOperator());
    }
}
