package BelviLin;

/** A select item over any other expression: expr [AS alias]. */
public class AliasedExpression extends ResolvedExpression {
	protected Expression expression;

	public AliasedExpression(String alias, Expression expression) {
		this.alias = alias;
		this.expression = expression;
	}

	@Override
	public String getName() {
		return hasAlias() ? alias : SqlFormatter.getInstance().format(expression);
	}

	@Override
	public Expression getExpression() {
		return expression;
	}

	public Expression getInner() {
		return expression;
	}

	@Override
	protected void copyChildren() {
		expression = copy(expression);
	}
}
