package BelviLin;

/** A subquery used as a value: (SELECT ...). */
public class RowValueExpression extends Expression {
	protected ConstantRow query;

	public RowValueExpression(ConstantRow query) {
		this.query = query;
	}

	public ConstantRow getQuery() {
		return query;
	}

	@Override
	protected void copyChildren() {
		query = copy(query);
	}
}
