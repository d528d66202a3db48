package BelviLin;

public class ForeignKeyDefinition extends BaseSelectQuery
{
	public ForeignKeyDefinition(ColumnList<ColumnExpr> sourceColumns, Expression2 table, ColumnList<ColumnExpr> targetColumns)
	{
		super(StatementType.ADD_FOREIGN_KEY, new ColumnList<ColumnItem>(), false, false, false);
		this.sourceColumns = sourceColumns;
		this.table = table;
		this.targetColumns = targetColumns;
	}

	public ColumnList<ColumnExpr> getSourceColumns()
	{
		return sourceColumns;
	}

	public Expression2 getTable()
	{
		return table;
	}

	public ColumnList<ColumnExpr> getTargetColumns()
	{
		return targetColumns;
	}

	private final Expression2 table;
	private final ColumnList<ColumnExpr> sourceColumns;
	private final ColumnList<ColumnExpr> targetColumns;
}
