package BelviLin;

/**
 * <p>
 * The Class AddConstraintStatement.
 * 
 */
public final class AddConstraintStatement extends BaseSelectQuery {

	/** The table. */
	private final Expression2 table;

	/** The constraint. */
	private final ConstraintException constraint;

	/**
	 * Instantiates a new adds the constraint statement.
	 * 
	 * @param table
	 *            the table
	 * @param constraint
	 *            the constraint
	 */
	public AddConstraintStatement(final Expression2 table, final ConstraintException constraint) {
		super(StatementType.ADD_CONSTRAINT);
		this.table = table;
		this.constraint = constraint;
	}

	/**
	 * Instantiates a new adds the constraint statement.
	 * 
	 * @param constraint
	 *            the constraint
	 */
	public AddConstraintStatement(final ConstraintException constraint) {
		this(null, constraint);
	}

	/**
	 * Gets the constraint.
	 * 
	 * @return the constraint
	 */
	public ConstraintException getConstraint() {
		return constraint;
	}

	/**
	 * Gets the table.
	 * 
	 * @return the table
	 */
	public Expression2 getTable() {
		return table;
	}

}
