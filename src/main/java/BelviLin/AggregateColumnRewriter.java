/*
 * Rewrites a query tree's select list so aggregate calls become the bare column they aggregate and
 * COUNT(DISTINCT column) becomes the literal 1, while SUM and other COUNT forms stay unchanged.
 * rewrite acts only on ConstantRow nodes; one that is also a BinaryExpression is walked on both
 * sides, and any other is treated as a SelectStatementNode. Subqueries in the FROM clause are
 * rewritten first through a JoinSubqueryRewriter that shares this rewriter's error list, column
 * cache and context. Queries with joins, or against NO_TABLE_QUERY_TABLE, get their filter,
 * group-by, columns and order items emptied instead.
 */
package BelviLin;

import java.util.List;

class AggregateColumnRewriter extends BaseRewriter {

  public AggregateColumnRewriter(BaseRewriter parent, List<Exception> errors) {
    super(parent, errors);
  }

  @Override
  public void rewrite(Node node, ColumnContext columnCache, Context context) throws Exception {
    if (!(node instanceof ConstantRow)) {
      return;
    } else if (node instanceof BinaryExpression) {
      // rewrite both sides of the expression.
      BinaryExpression expr = (BinaryExpression)node;
      rewrite(expr.getLeft(), columnCache, context);
      rewrite(expr.getRight(), columnCache, context);
      return;
    }

    SelectStatementNode selectNode = (SelectStatementNode)node;

    // rewrite the from clause first (subqueries)
    JoinSubqueryRewriter subqueryRewriter = new JoinSubqueryRewriter(this, errors, columnCache, context);
    subqueryRewriter.rewrite(selectNode);

    // Clearing happens after the subquery pass, so nested selects are still rewritten; columns and
    // order items become empty lists, not null.
    if (JoinUtil.hasJoins(selectNode) || StringUtils.equalsIgnoreCase("NO_TABLE_QUERY_TABLE", selectNode.getTableName())) {
      selectNode.setFilter((Expression)null);
      selectNode.setGroupBy(new ExpressionList<Expression>());
      selectNode.setColumns(new ExpressionList<>());
      selectNode.setOrderItems(new ExpressionList<OrderItem>());
      return;
    }

    ExpressionList selectList = selectNode.getColumns();
    // Each slot is replaced in place with set(i, ...), so the list keeps its size and order, and
    // the call's alias carries over to the replacement.
    for (int i = 0; i < selectList.size(); i++) {
      ResolvedExpression expr = (ResolvedExpression)selectList.get(i);
      if (expr instanceof FunctionCall) {
        FunctionCall func = (FunctionCall)expr;
        String funcName = func.getName();

        // SUM is not rewritten
        boolean skipColumn = false;
        if (StringUtils.equalsIgnoreCase("SUM", StringUtils.toUpperCase(funcName))) {
          skipColumn = true;
        }

        ExpressionList funcArgs = func.getArguments();
        // COUNT(DISTINCT column) becomes 1 under the call's alias and leaves through continue; a
        // non-distinct count, or a distinct count over a non-column expression, sets skipColumn
        // and stays as is.
        if (StringUtils.equalsIgnoreCase("COUNT", StringUtils.toUpperCase(funcName)) || StringUtils.equalsIgnoreCase("COUNT_BIG", StringUtils.toUpperCase(funcName))) {
          // we can't do much about count(distinct  ColumnName) type queries
          Expression expr2 = (Expression)funcArgs.get(0);
          if (expr2 != null) {
            FunctionCall inner = func;
            if (StringUtils.equalsIgnoreCase("DISTINCT", inner.getOptions())) {
              Object innerExpr = inner.getArguments().get(0);
              if (innerExpr instanceof ColumnPair) {
                // replace it with the constant 1.
                Literal one = new Literal(LiteralType.NUMBER, "1");
                selectList.set(i, new AliasedExpression(func.getAlias(), new Literal(one)));
                continue;
              } else {
                skipColumn = true;
              }
            } else {
              skipColumn = true;
            }
          } else {
            skipColumn = true;
          }
        }

        if (!skipColumn) {
          // otherwise handle the aggregate by extracting its column
          boolean isAggr = AggregateUtils.isAggregate(funcName);
          if (isAggr) {
            // Only a first argument that is a ColumnPair is unwrapped; any other argument leaves
            // the call in the list.
            if (funcArgs.size() > 0) {
              Object expr2 = funcArgs.get(0);
              if (expr2 instanceof ColumnPair) {
                ColumnPair aggrColumn = (ColumnPair)expr2;

                // let the functioncall handle the aggregations, we'll just grab the column.
                selectList.set(i, new AliasedExpression(func.getAlias(), aggrColumn));
              }
            }
          }
        }
      }
    }
  }

}
