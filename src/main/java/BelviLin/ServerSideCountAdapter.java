/*
 * Query planner that decides which columns, filters, orderings and restrictions of a request can
 * be pushed to the server. prepare loads the table's column list and table info into fields that
 * the support checks read later. plan is synchronized, so these per-request fields are not mixed
 * between concurrent calls. A metadata error kept during prepare is thrown once super.plan
 * returns.
 */
package BelviLin;

public class ServerSideCountAdapter
  extends QueryPlanner
{
  private ConstantRow request;
  private String tableName;
  private ColumnList schema;
  private MetadataResult options;
  /**
   * Filled by prepare instead of being thrown there; plan throws it after planning.
   */
  private ReportException2 pendingError;
  
  @Override
  public QueryPlan plan(PlannerContext syncAdapter)
    throws Exception
  {
    synchronized (this)
    {
      QueryPlan res = super.plan(syncAdapter);
      if (pendingError != null) {
        throw pendingError;
      }
      return res;
    }
  }
  
  @Override
  protected QueryPlan prepare(ConstantRow request)
  {
    this.request = request;
    tableName = request.getTableName();
    // Metadata is loaded only when needsMetadata allows it for this table; otherwise schema and
    // options keep their previous values.
    if (needsMetadata(request.getTable())) {
      try
      {
        schema = AttributeFormatter.getColumnList(session, tableName);
        options = AttributeFormatter.getTableInfo(session, null, null, tableName, true, false);
      }
      catch (ReportException2 e)
      {
        // For tables where ignoresErrors is true the failure is dropped, and planning continues
        // with whatever metadata is present.
        if (!ignoresErrors(this.request.getTable())) {
          pendingError = e;
        }
      }
    }
    return super.prepare(request);
  }
  
  @Override
  protected boolean supportsOrdering(OrderItem item, Binding binding)
  {
    // True only when the SQL builder can build the whole request with the loaded metadata; any
    // exception turns ordering off. The item and binding are not consulted.
    boolean dummy = true;
    try
    {
      QuickBooksSqlBuilder d = new QuickBooksSqlBuilder();
      d.setMetadata(options);
      d.setColumns(schema);
      d.buildQuery(request);
    }
    catch (Exception e)
    {
      dummy = false;
    }
    return dummy;
  }
  
  @Override
  protected boolean supportsColumn(ResolvedExpression expr, Binding binding)
  {
    if (((expr instanceof FunctionCall)) && (StringUtils.equalsIgnoreCase(expr.getName(), "Count")))
    {
      boolean isSupported = false;
      try
      {
        // The CountSupportedServerside property defaults to true when absent, but null options
        // always mean no server-side COUNT.
        isSupported = (options != null) && (StringUtils.toBoolean(options.getProperty("CountSupportedServerside"), true));
        // COUNT(*) is accepted as soon as the property allows it.
        if ((!isSupported) || ((((FunctionCall)expr).getArguments().get(0) instanceof WildcardColumn))) {
          return isSupported;
        }
        int i = 0;
        if (schema != null) {
          for (ColumnInfo c : schema.getColumns()) {
            // For COUNT over a column, the schema may hold at most one column and it must be a
            // key. With [Id(key), Name], Id passes with i = 0, then Name hits i > 0 and returns
            // false.
            if ((!c.isKey()) || (i > 0)) {
              return false;
            }
            i++;
          }
        }
        return isSupported;
      }
      catch (Exception e)
      {
        // Errors, such as a COUNT with no arguments, return the flag as computed so far.
        return isSupported;
      }
    }
    return super.supportsColumn(expr, binding);
  }
  
  @Override
  protected boolean accepts(Expression expr)
  {
    try
    {
      // True only for table names without "report", tables with no other:parenttype and
      // expressions with at most 1000 values. Null options raise an exception, which lands in the
      // catch and yields false.
      if ((!StringUtils.contains(tableName, "report", true)) && 
        (StringUtils.isEmpty(options.getProperty("other:parenttype"))) && (valueCount(expr) <= 1000)) {
        return true;
      }
    }
    catch (Exception localException) {}
    return false;
  }
  
  @Override
  protected boolean supportsCriteria(Expression expr, Binding binding)
  {
    if ((expr instanceof ComparisonExpression))
    {
      ComparisonExpression cmp = (ComparisonExpression)expr;
      ComparisonOperator op = cmp.getOperator();
      ValueHolder left = new ValueHolder();
      ValueHolder right = new ValueHolder();
      try
      {
        // Without a schema no comparison can be checked, so every comparison is refused.
        if (schema == null) {
          return false;
        }
        if (AttributeFormatter.resolveOperands(cmp, left, right, schema, op, null))
        {
          // A comparison on a resolved column is refused when other:whereclause is false (the
          // default is true), or the column's own operator list leaves out op, or op is not one of
          // IN,=,<,>,<=,>=; LIKE therefore always fails.
          if ((!StringUtils.parseBoolean(left.column.getProperty("other:whereclause"), true)) || ((!StringUtils.isEmpty(left.column.getProperty("other:supportedoperators"))) && (!AttributeFormatter.supportsOperator(left.column.getProperty("other:supportedoperators"), op))) || 
            (!AttributeFormatter.supportsOperator("IN,=,<,>,<=,>=", op))) {
            markUnsupported(expr, QueryPart.Where);
            return false;
          }
        }
      }
      catch (Exception e) {}
    }
    return super.supportsCriteria(expr, binding);
  }
  
  @Override
  protected Object getRestriction(ComparisonExpression expr, Expression2 field, String s)
    throws ReportException2
  {
    if (schema == null) {
      return null;
    }
    ColumnInfo c = schema.getColumn(s);
    String val = c.getProperty("other:supportedoperators");
    boolean hasIN = (!StringUtils.isEmpty(val)) && (AttributeFormatter.supportsOperator(val, ComparisonOperator.IN));
    int iddelimiterInterval = 480;
    // An Id column whose supported operators do not include IN gets an Ultimate restriction with
    // -1; this check runs before the GetDeletedAsView test.
    if ((StringUtils.equalsIgnoreCase(s, "Id")) && (!hasIN))
    {
      iddelimiterInterval = -1;
      return new InListRestriction(InListRestriction.Kind.Ultimate, iddelimiterInterval);
    }
    if (StringUtils.equalsIgnoreCase(field.getName(), "GetDeletedAsView")) {
      return new InListRestriction(InListRestriction.Kind.Ultimate, -1);
    }
    // Every other column gets a RestrictedIn restriction with 480.
    return new InListRestriction(InListRestriction.Kind.RestrictedIn, iddelimiterInterval);
  }
}
