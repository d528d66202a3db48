/*
 * Rewrites a select whose first join is FULL into a UNION of two copies of that select, one using
 * LEFT joins and one using RIGHT joins. The union is wrapped as a derived table, and the outer
 * select reads it through a wildcard. Set-operation trees are walked down both sides, and every
 * select with a FROM is first passed to JoinSubqueryRewriter. aliasCounter gives each derived
 * table made by one rewriter a distinct name: q0, then q1, and so on.
 */
package BelviLin;

import java.util.List;

final class FullJoinRewriter
extends BaseRewriter {
    private int aliasCounter = 0;

    public FullJoinRewriter(BaseRewriter parent, List<Exception> list) {
        super(parent, list);
    }

    @Override
    public void rewrite(Node node, ColumnContext context, Context environment) throws Exception {
        if (node instanceof BinaryExpression) {
            this.rewrite(((BinaryExpression)node).getLeft(), context, environment);
            this.rewrite(((BinaryExpression)node).getRight(), context, environment);
            return;
        }
        // Any node that is not a BinaryExpression is treated as a select, so any other node type
        // fails the cast with ClassCastException.
        SelectStatementNode select = (SelectStatementNode)node;
        if (select.getFrom() == null) {
            return;
        }
        JoinSubqueryRewriter subrewriter = new JoinSubqueryRewriter(this, this.errors, context, environment);
        subrewriter.visitSelect(select);
        // Only the first join's type is checked; when it is FULL, every join in the list is turned
        // into LEFT in one copy and RIGHT in the other, e.g. a FULL JOIN b becomes (a LEFT JOIN b)
        // UNION (a RIGHT JOIN b).
        if (JoinUtil.hasJoins(select) && select.getJoins().get(0).getType() == JoinType.FULL) {
            ExpressionList fields = select.getJoins();
            ExpressionList<JoinClause> left = this.cloneTableWithFilters(select.getFrom(), fields, JoinType.LEFT);
            ExpressionList<JoinClause> right = this.cloneTableWithFilters(select.getFrom(), fields, JoinType.RIGHT);
            BinaryExpression union = new BinaryExpression(this.cloneSelectWithQuery(left, select), node.getLocation());
            union.setOperator(SetOperator.UNION);
            union.setRight(this.cloneSelectWithQuery(right, select));
            Expression2 derivedTable = Expression2.fromQuery(union).named("q" + this.aliasCounter++).build();
            String alias = derivedTable.getReferenceName();
            WildcardColumn wildcard = new WildcardColumn(Expression2.builder(alias).build());
            ExpressionList list = new ExpressionList();
            list.add(wildcard);
            select.setColumns(list);
            select.setFrom(derivedTable);
            // The outer select now only reads the derived table, so its joins, grouping, ordering,
            // where and having are emptied; the union branches keep them instead.
            select.getJoins().clear();
            select.setGroupBy(new ExpressionList<Expression>());
            select.setOrderItems(new ExpressionList<OrderItem>());
            select.setHaving((Expression)null);
            select.setWhere((Expression)null);
            return;
        }
    }

    private ExpressionList<JoinClause> cloneTableWithFilters(Expression2 table, ExpressionList<JoinClause> filters, JoinType joinType) {
        ExpressionList<JoinClause> join = new ExpressionList<>();
        for (JoinClause list_expr : filters) {
            join.add(new JoinClause(joinType, list_expr.getTable(), list_expr.getCondition()));
        }
        return join;
    }

    /**
     * Builds one union branch from the given join list plus the original's FROM, columns, where,
     * having, limit, offset, order, grouping and distinct setting.
     */
    private SelectStatementNode cloneSelectWithQuery(ExpressionList<JoinClause> table, SelectStatementNode select) {
        SelectStatementNode newSelect = new SelectStatementNode(null);
        newSelect.setFrom(select.getFrom());
        newSelect.getJoins().addAll(table);
        newSelect.setColumns(select.getColumns());
        newSelect.setWhere(select.getWhere());
        newSelect.setHaving(select.getHaving());
        newSelect.setLimitExpression(select.getLimitExpression());
        newSelect.setOffsetExpression(select.getOffsetExpression());
        newSelect.setOrderBy(select.getOrderBy());
        newSelect.setGroupBy(select.getGroupBy());
        newSelect.setDistinct(select.getDistinct());
        return newSelect;
    }
}
