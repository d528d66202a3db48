package BelviLin;

/** condition ? trueExpr : falseExpr, the condition kept as its text. */
public class TernaryExpression extends Expression {
	protected final String text;
	protected Expression trueExpr, falseExpr;

	public TernaryExpression(String text, Expression trueExpr, Expression falseExpr) {
		this.text = text;
		this.trueExpr = trueExpr;
		this.falseExpr = falseExpr;
	}

	public String getText() { return text; }
	public Expression getTrueExpr() { return trueExpr; }
	public Expression getFalseExpr() { return falseExpr; }

	@Override
	protected void copyChildren() {
		trueExpr = copy(trueExpr);
		falseExpr = copy(falseExpr);
	}
}
