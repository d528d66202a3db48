/*
 * Holds the parts of an add-foreign-key statement as final fields: the source columns, the
 * referenced table expression and the target columns.
 */
package BelviLin;

public class ForeignKeyDefinition extends BaseSelectQuery
{
	public ForeignKeyDefinition(ColumnList<ResolvedExpression> sourceColumns, Expression2 table, ColumnList<ResolvedExpression> targetColumns)
	{
		// The statement type is fixed to ADD_FOREIGN_KEY, with an empty expression list and false
		// for all three superclass flags.
		super(StatementType.ADD_FOREIGN_KEY, new ExpressionList<>(), false, false, false);
		this.sourceColumns = sourceColumns;
		this.table = table;
		this.targetColumns = targetColumns;
	}

	public ColumnList<ResolvedExpression> getSourceColumns()
	{
		return sourceColumns;
	}

	public Expression2 getTable()
	{
		return table;
	}

	public ColumnList<ResolvedExpression> getTargetColumns()
	{
		return targetColumns;
	}

	private final Expression2 table;
	private final ColumnList<ResolvedExpression> sourceColumns;
	private final ColumnList<ResolvedExpression> targetColumns;
}
