package BelviLin;

/** left IS [NOT] DISTINCT FROM right as a select item. */
public class DistinctPredicate extends ResolvedExpression {
	protected Expression left, right;
	protected boolean negated;

	public DistinctPredicate(Expression left, Expression right, boolean negated) {
		this.left = left;
		this.right = right;
		this.negated = negated;
	}

	public Expression getLeft() { return left; }
	public Expression getRight() { return right; }
	public boolean isNegated() { return negated; }

	@Override
	protected void copyChildren() {
		left = copy(left);
		right = copy(right);
	}
}
