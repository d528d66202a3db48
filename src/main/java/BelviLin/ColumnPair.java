package BelviLin;

/** A column reference [table.]name (also ColumnRef); in INSERT/UPDATE it carries the assigned value. */
public class ColumnPair extends ResolvedExpression {
	protected Expression2 table;
	protected String name;
	protected int type;
	Expression assignment;

	public ColumnPair(String name) {
		this.name = name;
	}

	public ColumnPair(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}

	public ColumnPair(String name, Expression assignment) {
		this.name = name;
		this.assignment = assignment;
	}

	public ColumnPair(Expression2 table, String name, String alias, int type) {
		this.table = table;
		this.name = name;
		this.alias = alias;
		this.type = type;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Expression2 getTable() {
		return table;
	}

	@Override
	public int getType() {
		return type;
	}

	public boolean isQualified() {
		return table != null;
	}

	@Override
	public Literal getAssignment() {
		return assignment instanceof Literal ? (Literal) assignment : null;
	}

	@Override
	protected void copyChildren() {
		table = copy(table);
		assignment = copy(assignment);
	}
}
