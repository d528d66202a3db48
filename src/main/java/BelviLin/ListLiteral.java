package BelviLin;

/** (a, b, ...) on the right of IN. */
public class ListLiteral extends Expression {
	protected ExpressionList<Expression> elements;

	public ListLiteral(ExpressionList<Expression> elements) {
		this.elements = elements;
	}

	public ExpressionList<Expression> getElements() {
		return elements;
	}

	@Override
	public boolean isConstant() {
		return elements.stream().allMatch(Expression::isConstant);
	}

	@Override
	protected void copyChildren() {
		elements = copy(elements);
	}
}
