package BelviLin;

/** A select item or assigned column: an expression with a name and an optional alias (also ColumnExpr). */
public abstract class ResolvedExpression extends Expression {
	protected String alias;

	public String getName() {
		return alias;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public boolean hasAlias() {
		return alias != null && !alias.isEmpty();
	}

	public boolean isAliased() {
		return hasAlias();
	}

	public Expression2 getTable() {
		return null;
	}

	/** java.sql.Types code when known, else 0. */
	public int getType() {
		return 0;
	}

	/** Reference name (alias or name) of the table the item belongs to. */
	public String getEntity() {
		return getTable() == null ? null : getTable().getReferenceName();
	}

	/** The expression the item stands for (the inner one of an aliased expression). */
	public Expression getExpression() {
		return this;
	}

	public String getFunctionName() {
		return null;
	}

	/** The value assigned to the column in INSERT/UPDATE when it is a literal. */
	public Literal getAssignment() {
		return null;
	}
}
