package BelviLin;

public abstract class BaseSelectQuery
  extends StatementNode
{
  protected ExpressionList<SelectColumn> columns;
  protected final TableReference source;
  protected final boolean distinct;
  protected final boolean grouped;
  protected final boolean ordered;
  
  protected BaseSelectQuery(TableReference source, ExpressionList<SelectColumn> columns, boolean distinct, boolean grouped, boolean ordered)
  {
    this.source = source;
    this.columns = columns;
    this.distinct = distinct;
    this.grouped = grouped;
    this.ordered = ordered;
  }
  
  protected BaseSelectQuery(TableReference source)
  {
    this(source, new ExpressionList<SelectColumn>(), false, false, false);
  }
  
  public ExpressionList<SelectColumn> getColumns()
  {
    return columns;
  }
  
  public boolean isDistinct()
  {
    return distinct;
  }
  
  public boolean isOrdered()
  {
    return ordered;
  }
  
  public boolean isGrouped()
  {
    return grouped;
  }
  
  public TableReference getSource()
  {
    return source;
  }
  
  public void setColumns(ExpressionList<SelectColumn> columns)
  {
    this.columns = columns;
  }
}
