/*
 * Rewrites a SELECT's GROUP BY, ORDER BY or HAVING clause so that any expression equal to an
 * aliased select-list item becomes a reference to that alias. rewrite() recurses through binary
 * expressions, runs JoinSubqueryRewriter on the node, loads the aliased columns into
 * ExpressionMatcher, then walks the chosen clause with JoinBuilder.replace. The matcher compares
 * expressions mostly by their SqlFormatter text; matches() records a replacement and combine()
 * returns it.
 */
package BelviLin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ClauseRewriter
  extends BaseRewriter
{
  private final SqlClause clauseType;
  private final ExpressionMatcher aliasMatcher = new ExpressionMatcher();
  
  public ClauseRewriter(BaseRewriter parent, List<Exception> errors, SqlClause clauseType)
  {
    super(parent, errors);
    this.clauseType = clauseType;
  }
  
  @Override
  public void rewrite(Node node, ColumnContext columnContext, Context context)
    throws Exception
  {
    // Only ConstantRow nodes are handled; a binary node is split and each side rewritten on its
    // own.
    if (!(node instanceof ConstantRow)) {
      return;
    }
    if ((node instanceof BinaryExpression))
    {
      rewrite(((BinaryExpression)node).getLeft(), columnContext, context);
      rewrite(((BinaryExpression)node).getRight(), columnContext, context);
      return;
    }
    SelectStatementNode selectNode = (SelectStatementNode)node;
    // A select without FROM has no clause to rewrite.
    if (selectNode.getFrom() == null) {
      return;
    }
    // Joins and subqueries are rewritten before the clause checks, so they are processed even when
    // the chosen clause is empty.
    new JoinSubqueryRewriter(this, errors, columnContext, context).rewrite(node);
    if ((this.clauseType == SqlClause.GROUPBY) && (selectNode.getGroupBy().size() == 0)) {
      return;
    }
    if ((this.clauseType == SqlClause.ORDERBY) && (selectNode.getOrderBy().size() == 0)) {
      return;
    }
    if ((this.clauseType == SqlClause.HAVING) && (selectNode.getHaving() == null)) {
      return;
    }
    // only aliased select items can replace expressions in the clause
    ColumnList columns = new ColumnList();
    for (ResolvedExpression column : selectNode.getColumns()) {
      if (column.hasAlias()) {
        columns.add(column);
      }
    }
    this.aliasMatcher.setColumns(columns);
    if (this.clauseType == SqlClause.GROUPBY)
    {
      ExpressionList items = selectNode.getGroupBy();
      for (int idx = 0; idx < items.size(); idx++)
      {
        // replace returns the same object when nothing matched, so the list is written only when a
        // replacement happened.
        Expression expr = JoinBuilder.replace((Expression)items.get(idx), null, this.aliasMatcher);
        if (expr != items.get(idx)) {
          items.set(idx, expr);
        }
      }
      selectNode.setGroupBy(items);
    }
    if (this.clauseType == SqlClause.ORDERBY)
    {
      ExpressionList items = selectNode.getOrderBy();
      for (int idx = 0; idx < items.size(); idx++)
      {
        // An order item is rebuilt around the replaced expression and keeps its direction.
        OrderItem orderItem = (OrderItem)items.get(idx);
        Expression expr = orderItem.getExpression();
        Expression replaced = JoinBuilder.replace(expr, null, this.aliasMatcher);
        if (replaced != expr) {
          items.set(idx, new OrderItem(replaced, orderItem.getDirection()));
        }
      }
      selectNode.setOrderBy(items);
    }
    if (this.clauseType == SqlClause.HAVING) {
      selectNode.setHaving((Expression)JoinBuilder.replace(selectNode.getHaving(), null, this.aliasMatcher));
    }
  }
  
  /**
   * Combiner that decides which expressions equal an aliased select column and supplies the alias
   * reference in their place. columnNames holds each column's formatted text at the same index, or
   * null when it could not be formatted.
   */
  class ExpressionMatcher
    implements Combiner
  {
    private ColumnList<ResolvedExpression> columns;
    private ArrayList<String> columnNames;
    private HashMap<Expression, Expression> replacements;
    private SqlFormatter queryEngine;
    
    public ExpressionMatcher()
    {
      try
      {
        // If the formatter cannot be obtained, queryEngine stays null and matches() never reports
        // a match.
        this.queryEngine = SqlFormatter.getInstance();
      }
      catch (Exception localException) {}
    }
    
    public void setColumns(ColumnList<ResolvedExpression> columns)
    {
      this.columns = columns;
      this.columnNames = new ArrayList();
      this.replacements = new HashMap();
      // Only FunctionCall columns and the inner expressions of AliasedExpression columns get text;
      // the rest get null so indexes still line up with columns.
      for (ResolvedExpression column : columns)
      {
        boolean added = false;
        try
        {
          if ((this.queryEngine != null) && ((column instanceof FunctionCall)))
          {
            this.columnNames.add(this.queryEngine.format(column));
            added = true;
          }
          else if ((this.queryEngine != null) && ((column instanceof AliasedExpression)))
          {
            AliasedExpression alias = (AliasedExpression)column;
            this.columnNames.add(this.queryEngine.format(alias.getExpression()));
            added = true;
          }
        }
        catch (Exception localException) {}
        if (!added) {
          this.columnNames.add(null);
        }
      }
    }
    
    @Override
    public boolean matches(Expression oldExpr, Expression newExpr)
    {
      if (this.queryEngine == null) {
        return false;
      }
      ResolvedExpression match = null;
      // Distinct predicates and DISTINCT FROM comparisons are matched by negation and side text,
      // functions and ternaries by full formatted text, and column pairs by name and, when the
      // source names a table, by table name.
      if ((oldExpr instanceof DistinctPredicate))
      {
        match = findMatchingColumn((DistinctPredicate)oldExpr);
      }
      else if ((oldExpr instanceof ComparisonExpression))
      {
        ComparisonExpression comparison = (ComparisonExpression)oldExpr;
        ComparisonOperator op = comparison.getOperator();
        if ((op == ComparisonOperator.DISTINCT_FROM) || (op == ComparisonOperator.NOT_DISTINCT_FROM)) {
          match = findDistinctMatch(comparison);
        }
      }
      else if (((oldExpr instanceof FunctionCall)) || ((oldExpr instanceof TernaryExpression)))
      {
        String text;
        try
        {
          text = this.queryEngine.format(oldExpr);
        }
        catch (Exception e)
        {
          return false;
        }
        for (int idx = 0; idx < this.columns.size(); idx++)
        {
          String name = this.columnNames.get(idx);
          if ((!StringHelper.isEmpty(name)) && (text.equals(name)))
          {
            match = this.columns.get(idx);
            break;
          }
        }
      }
      else if ((oldExpr instanceof ColumnPair))
      {
        ColumnPair source = (ColumnPair)oldExpr;
        for (int idx = 0; idx < this.columns.size(); idx++)
        {
          ResolvedExpression candidate = this.columns.get(idx);
          if (((candidate instanceof ColumnPair)) && ((source.getTable() == null) || (StringHelper.textEquals(source.getTable().getName(), candidate.getTable().getName()))) && (candidate.getName().equals(((ColumnPair)oldExpr).getName())))
          {
            match = candidate;
            break;
          }
        }
      }
      if (match != null)
      {
        // The replacement is a column reference to the matched column's alias, which combine()
        // later looks up by the old expression.
        this.replacements.put(oldExpr, new ColumnPair(match.getAlias()));
        return true;
      }
      return false;
    }
    
    /**
     * A NOT DISTINCT FROM comparison matches a negated DistinctPredicate column and DISTINCT FROM
     * a non-negated one, and both sides must equal the column's sides in formatted text.
     */
    private ResolvedExpression findDistinctMatch(ComparisonExpression comparison)
    {
      ComparisonOperator op = comparison.getOperator();
      Expression left = comparison.getLeft();
      Expression right = comparison.getRight();
      for (int idx = 0; idx < this.columns.size(); idx++)
      {
        ResolvedExpression candidate = this.columns.get(idx);
        if ((candidate instanceof DistinctPredicate))
        {
          DistinctPredicate column = (DistinctPredicate)candidate;
          if ((((column.isNegated()) && (op == ComparisonOperator.NOT_DISTINCT_FROM)) || ((!column.isNegated()) && (op == ComparisonOperator.DISTINCT_FROM))) && 
            (sameText(left, column.getLeft())) && 
            (sameText(right, column.getRight()))) {
            return candidate;
          }
        }
      }
      return null;
    }
    
    /**
     * Matches a predicate column with the same negation and the same formatted left and right
     * sides; swapped sides do not match.
     */
    private ResolvedExpression findMatchingColumn(DistinctPredicate col)
    {
      Expression left = col.getLeft();
      Expression right = col.getRight();
      boolean negated = col.isNegated();
      for (int idx = 0; idx < this.columns.size(); idx++)
      {
        ResolvedExpression candidate = this.columns.get(idx);
        if ((candidate instanceof DistinctPredicate))
        {
          DistinctPredicate other = (DistinctPredicate)candidate;
          if ((((other.isNegated()) && (negated)) || ((!other.isNegated()) && (!negated))) && 
            (sameText(left, other.getLeft())) && 
            (sameText(right, other.getRight()))) {
            return candidate;
          }
        }
      }
      return null;
    }
    
    /**
     * Two expressions count as equal only when both format without error and give identical text.
     */
    private boolean sameText(Expression one, Expression two)
    {
      String a;
      try
      {
        a = this.queryEngine.format(one);
      }
      catch (Exception e)
      {
        return false;
      }
      String b;
      try
      {
        b = this.queryEngine.format(two);
      }
      catch (Exception e)
      {
        return false;
      }
      return a.equals(b);
    }
    
    @Override
    public Expression combine(Expression a, Expression b)
    {
      // A replaced comparison is returned as "<alias> IS TRUE", so it stays in comparison form;
      // any other replaced expression becomes the alias reference alone.
      Expression replaced = this.replacements.get(a);
      if (replaced != null)
      {
        if ((a instanceof ComparisonExpression)) {
          return new ComparisonExpression(replaced, ComparisonOperator.IS, Literal.trueValue());
        }
        return replaced;
      }
      return a;
    }
  }
}
