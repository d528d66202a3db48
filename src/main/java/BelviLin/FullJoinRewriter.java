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
        SelectStatementNode select = (SelectStatementNode)node;
        if (select.getFrom() == null) {
            return;
        }
        JoinSubqueryRewriter subrewriter = new JoinSubqueryRewriter(this, this.errors, context, environment);
        subrewriter.visitSelect(select);
        if (select.getFrom().isJoined() && select.getFrom().getJoin().getType() == JoinType.FULL) {
            ExpressionList fields = select.getJoins();
            Expression2 left = this.cloneTableWithFilters(select.getFrom(), fields, JoinType.LEFT);
            Expression2 right = this.cloneTableWithFilters(select.getFrom(), fields, JoinType.RIGHT);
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
            select.setTargetMetadata((RowMetadata)null);
            select.setGrouping(new ExpressionList<Expression>(), false);
            select.setPivot((RowMetadata)null);
            select.setOrderItems(new ExpressionList<OrderItem>());
            select.setHaving((Expression)null);
            select.setWhere((Expression)null);
            return;
        }
    }

    private Expression2 cloneTableWithFilters(Expression2 table, ExpressionList<JoinClause> filters, JoinType joinType) {
        Expression2 join = Expression2.builder(table.getIdentifier()).schema(table.getSchema()).alias(table.getReferenceName()).join((JoinClause)null).catalog(table.getCatalog()).server(table.getServer()).hints(table.getHints()).pivot(table.getPivot()).unpivot(table.getUnpivot()).build();
        for (JoinClause list_expr : filters) {
            join = JoinBuilder.addJoin(join, list_expr.getTable(), joinType, list_expr.getCondition(), list_expr.getHint(), list_expr.getUsing());
        }
        return join;
    }

    private SelectStatementNode cloneSelectWithQuery(Expression2 table, SelectStatementNode select) {
        SelectStatementNode newSelect = new SelectStatementNode(null);
        newSelect.setName(select.getName());
        newSelect.setFrom(table);
        newSelect.setColumns(select.getColumns());
        newSelect.setRange(select.getFirst(), select.getCount());
        newSelect.setPivot(select.getPivot());
        newSelect.setOrderBy(select.getOrderBy());
        newSelect.setGroupBy(select.getGroupBy());
        newSelect.setDistinct(select.getDistinct());
        return newSelect;
    }
}
