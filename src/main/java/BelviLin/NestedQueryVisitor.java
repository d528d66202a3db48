/*
 * Rewrites each DISTINCT select that has a limit into SELECT * over the original query as a
 * subquery. The subquery keeps the DISTINCT but loses its limit, offset and ORDER BY, so the outer
 * query applies those after duplicates are removed. For example, SELECT DISTINCT a FROM t ORDER BY
 * a LIMIT 5 becomes SELECT * FROM (SELECT DISTINCT a FROM t) NESTED_QUERY1 ORDER BY a LIMIT 5.
 */
package BelviLin;

import java.util.List;

public class NestedQueryVisitor extends BaseRewriter {
    /**
     * Numbers the generated subquery aliases per visitor instance, giving NESTED_QUERY1,
     * NESTED_QUERY2 and so on.
     */
    private int aliasIndex = 1;

    public NestedQueryVisitor(BaseRewriter parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void rewrite(Node st, ColumnContext columns, Context context) throws Exception {
        if (!(st instanceof ConstantRow)) {
            return;
        }
        
        if(st instanceof BinaryExpression) {
            rewrite(((BinaryExpression)st).getLeft(), columns, context);
            
            rewrite(((BinaryExpression)st).getRight(), columns, context);
            
        }else {
        
        SelectStatementNode select = (SelectStatementNode) st;
        // Join subqueries are rewritten even when the checks below then leave the select
        // unchanged.
        new JoinSubqueryRewriter(this, errors, columns, context).apply(select);
        if (!select.isDistinct()) {
            return;
        }
        // A limit of -1 leaves the select untouched.
        if (select.getLimit() == -1) {
            return;
        }

        // the original query becomes a subquery of an outer SELECT *
        SelectStatementNode nestedSelect = (SelectStatementNode) ((Object) select.clone());
        nestedSelect.setLimitExpression((Expression) null);
        nestedSelect.setOffsetExpression((Expression) null);
        nestedSelect.getOrderBy().clear();

        ExpressionList list = new ExpressionList();
        list.add(new WildcardColumn());
        select.setColumns(list);
        select.setFrom(Expression2.subquery(nestedSelect).alias("NESTED_QUERY" + (aliasIndex++)).build());
        // The outer query's filters and grouping are cleared, since the subquery already applied
        // them.
        select.setDistinct(false);
        select.setWhere((Expression) null);
        select.setHaving((Expression) null);
        select.setGroupBy(null);
        select.getConditions().clear();
        select.setGroupBy(select.getConditions());
        }
    }
}
