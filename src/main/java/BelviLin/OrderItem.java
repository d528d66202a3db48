package BelviLin;

/** expr [ASC|DESC] in ORDER BY. */
public class OrderItem {
	protected final Expression expression;
	protected final SortDirection direction;

	public OrderItem(Expression expression, SortDirection direction) {
		this.expression = expression;
		this.direction = direction;
	}

	public Expression getExpression() {
		return expression;
	}

	public SortDirection getDirection() {
		return direction;
	}

	public boolean isAscending() {
		return direction == SortDirection.Asc;
	}
}
