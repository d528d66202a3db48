/*
 * Abstract base for select-style query nodes that holds the selected column list, the statement
 * source and three flags (distinct, grouped, ordered) given at construction. The flags and the
 * source are final, so setColumns is the only mutator, and it swaps the whole list reference.
 */
package BelviLin;

public abstract class BaseSelectQuery
  extends Node
{
  /**
   * Not final, so rewriters can replace the select list after construction through setColumns.
   */
  protected ExpressionList columns;
  protected final StatementType source;
  protected final boolean distinct;
  protected final boolean grouped;
  protected final boolean ordered;
  
  protected BaseSelectQuery(StatementType source, ExpressionList columns, boolean distinct, boolean grouped, boolean ordered)
  {
    this.source = source;
    this.columns = columns;
    this.distinct = distinct;
    this.grouped = grouped;
    this.ordered = ordered;
  }
  
  protected BaseSelectQuery(StatementType source)
  {
    // Starts with an empty column list and all three flags false, so a subclass built this way is
    // a plain, unordered, ungrouped select until columns are added.
    this(source, new ExpressionList(), false, false, false);
  }
  
  public ExpressionList getColumns()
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
  
  public StatementType getSource()
  {
    return source;
  }
  
  public void setColumns(ExpressionList columns)
  {
    this.columns = columns;
  }
}
