/*
 * Row source base that, on prepare, builds column metadata from the context's SELECT list when no
 * columns were supplied. The catalog, schema, server and table name are stored through plain
 * setters.
 */
package BelviLin;

abstract class AbstractRowSource extends BaseRowSource
{
  protected AbstractRowSource(QueryContext node, ColumnInfo[] columns)
  {
    super(node, columns);
  }

  @Override
  public void prepare()
  {
    // Columns passed to the constructor take priority. Columns are built only when none were given
    // and a SELECT exists, so a later prepare call leaves columns that are already set alone.
    if((columns == null || columns.length == 0) && context.getSelect() != null)
      columns = buildColumns(context.getSelect().getColumns(), context.getSelect().getFrom());
  }

  private ColumnMetadata[] buildColumns(ExpressionList<ResolvedExpression> exps,
                                        Expression2 from)
  {
    ColumnMetadata[] cols = new ColumnMetadata[exps.size()];

    for(int i = 0; i < exps.size(); i++)
    {
      ResolvedExpression e = exps.get(i);

      // Each column takes its zero-based position, the FROM expression's catalog, schema and
      // table, and the expression's name and alias. Every other value is the same fixed constant
      // for every column, whatever the expression.
      cols[i] = new ColumnMetadata(i, from.getCatalog(), from.getSchema(),
        from.getTableName(), null,
        e.getName(), e.getAlias(), 12, 0, 2000, 0, 0,
        false, false, false, true, true, false, false,
        null, null, null);
    }

    return cols;
  }

  @Override
  public void setCatalog(String catalog)
  {
    this.catalog = catalog;
  }

  @Override
  public void setSchema(String schema)
  {
    this.schema = schema;
  }

  @Override
  public void setServer(ServerInfo server)
  {
    this.server = server;
  }

  @Override
  public void setTableName(String name)
  {
    tableName = name;
  }
}
