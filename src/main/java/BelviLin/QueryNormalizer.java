/*
 * Flattens sub-queries of a SELECT statement into the outer query. A sub-query in FROM, and each
 * non-distinct join target sub-query without WHERE, is replaced by the sub-query's own FROM table
 * under the outer alias. rewrite drives the work, and checkNormalizable decides whether a
 * sub-query may be merged, throwing when it may not. buildSubquery moves the sub-query's columns,
 * filter, having, ordering, grouping, limit and offset into a NormalizationState, which rewrite
 * writes back onto the statement at the end. Compound queries are handled by recursing into both
 * operands.
 */
package BelviLin;

import java.util.ArrayList;
import java.util.List;

final class QueryNormalizer extends BaseRewriter {
    /**
     * Initializes a new instance of the {@code QueryNormalizer} class, using the specified
     * exception list.
     *
     * @param parent The parent rewriter.
     * @param exceptions The exception list.
     */
    public QueryNormalizer(BaseRewriter parent, List<Exception> exceptions) {
        super(parent, exceptions);
    }

    /**
     * Normalizes a query or the select clause.
     *
     * @param query The query expression.
     * @param nodeMap The node map.
     * @param context The context.
     */
    @Override
    public void rewrite(Node query, ColumnContext nodeMap, Context context) throws Exception {
        SelectStatementNode selectQuery;
        // Anything that is not a ConstantRow is left untouched.
        if (!(query instanceof ConstantRow)) {
            return;
        }

        // compound query: normalize both sides
        if (query instanceof BinaryExpression) {
            rewrite(((BinaryExpression) query).getLeft(), nodeMap, context);
            rewrite(((BinaryExpression) query).getRight(), nodeMap, context);

            return;
        }

        // A ConstantRow that is not compound is taken to be a SelectStatementNode here; any other
        // kind would fail this cast.
        selectQuery = (SelectStatementNode) query;

        // Sub-queries inside joins get their own pass first, before the outer FROM and the join
        // targets are examined.
        JoinSubqueryRewriter joinRewriter = new JoinSubqueryRewriter(this, exceptions, nodeMap, context);
        joinRewriter.rewrite(selectQuery);

        Expression2 from = selectQuery.getFrom();
        if (from == null) {
            return;
        }

        // The state starts from the statement's current parts; each buildSubquery call below edits
        // it, and the final block writes it back.
        NormalizationState state = NormalizationState.from((SelectStatementNode) selectQuery);

        Expression2 normalizedFrom = from;

        // select x from (subquery) y ==> select x from table
        if (from.isSubquery() && from.getSubquery() instanceof SelectStatementNode) {
            SelectStatementNode sub = (SelectStatementNode) from.getSubquery();
            // A failed check here is not collected as it is in the join loop below; the exception
            // propagates out of rewrite.
            checkNormalizable(selectQuery, null, sub, null);

            // a subquery without a FROM clause gets the placeholder table
            if (sub.getFrom() == null) {
                // This placeholder name is the one checkNormalizable treats as meaning no table.
                sub.setFrom(Expression2.tableBuilder("NO_TABLE_QUERY_TABLE").build());
            }

            // In this section, only the main chain of the FROM clause is normalized.
            normalizedFrom = buildSubquery(state, sub, from.getAlias());

            // rewrite the join conditions
            NodeContext nodeContext = new NodeContext(Expression2.subqueryBuilder(sub).alias(from.getAlias()).build());
            // Join conditions are rewritten against the sub-query under its alias, while each join
            // keeps its type and target.
            selectQuery.getJoins().replaceAll(j -> new JoinClause(j.getType(), j.getTarget(), JoinBuilder.rewrite(j.getCondition(), null, nodeContext)));
            from = normalizedFrom;
        }

        // select x from table, (subquery) y ==> select x from table, (normalized) y
        for (int k = 0; k < selectQuery.getJoins().size(); k++) {
            // Each join target that is a non-distinct sub-query without WHERE is checked and
            // merged; the other targets are left as they are.
            JoinClause joinClause = selectQuery.getJoins().get(k);
            Expression2 currentNode = joinClause.getTarget();

            //handle the sub query here.
            if (currentNode.getSubquery() instanceof SelectStatementNode && !((SelectStatementNode) currentNode.getSubquery()).isDistinct()
                    && currentNode.getSubquery().getWhere() == null) {
                SelectStatementNode sub = (SelectStatementNode) currentNode.getSubquery();
                try {
                    // A failed check is added to exceptions and only this join is skipped, so the
                    // remaining joins are still tried.
                    checkNormalizable(selectQuery, joinClause, sub, null);
                } catch (Exception ex) {
                    exceptions.add(ex);
                    continue;
                }

                normalizedFrom = buildSubquery(state, sub, currentNode.getAlias());

                // The merged table replaces this join at the same index, with its condition
                // rewritten against the sub-query, so the loop bound and later indexes do not
                // change.
                NodeContext nodeContext = new NodeContext(Expression2.subqueryBuilder(sub).alias(currentNode.getAlias()).build());

                //handle join predicate
                selectQuery.getJoins().set(k, new JoinClause(joinClause.getType(), normalizedFrom, JoinBuilder.rewrite(joinClause.getCondition(), null, nodeContext)));
            }
        }

        // from is the flattened table only when the FROM sub-query was merged; otherwise it is the
        // original FROM.
        selectQuery.setFrom(from);
        selectQuery.setColumns(state.columns);
        ((SelectStatementNode)selectQuery).setHaving(state.having);
        selectQuery.setFilter(state.filter);
        // state.joins holds the ORDER BY items and state.orderBy holds the GROUP BY list, as
        // NormalizationState.from filled them, so the cross-named setters here put each list back
        // into its own clause.
        selectQuery.setOrderBy(state.joins);
        ((SelectStatementNode)selectQuery).setGroupBy(state.orderBy);
        selectQuery.setLimitExpression(state.limit);
        selectQuery.setOffsetExpression(state.offset);
    }

    //Build up a Expression2 for the subquery selectStatementNode
    private Expression2 buildSubquery(NormalizationState state, SelectStatementNode subquery, String tableName) throws Exception {
        // When the sub-query aggregates, the outer WHERE is combined into HAVING and WHERE is
        // cleared before the filters are merged below.
        if (JoinUtil.containsAggregate(subquery.getColumns())) {
            // the outer filter has to go into the having clause
            state.having = (Expression) JoinBuilder.combine(state.having, state.filter);
            state.filter = null;
        }

        //handle the column here.
        int columnSize = state.columns.size();

        // nodeContext is used for outer expressions that refer to the sub-query alias;
        // tableContext, built further down, is used for the sub-query's own expressions.
        NodeContext nodeContext = new NodeContext(Expression2.subqueryBuilder(subquery).alias(tableName).build());

        for (int i = 0; i < columnSize; i++) {
            ResolvedExpression curCol = state.columns.get(i);

            //skip the * and t1.*
            if (curCol instanceof WildcardColumn) {
                continue;
            }

            //skip columns that belong to another table
            if (curCol.getTable() != null && !StringHelper.equalsIgnoreCase(curCol.getTable().getReferenceName(), tableName)) {
                continue;
            }

            //replace the sub-query table object to its underlying table object.
            ResolvedExpression newCol = (ResolvedExpression) JoinBuilder.rewrite(curCol, null, nodeContext);
            state.columns.set(i, newCol);
        }

        // merge the filters
        TableContext tableContext = new TableContext(Expression2.subqueryBuilder(subquery).alias(tableName).build());

        //replace state.filter to the sub-query's underlying table object and its RowMetadata
        state.filter = (Expression) JoinBuilder.rewrite(state.filter, null, nodeContext);

        Expression subRowMetadata = JoinBuilder.rewrite(subquery.getFilter(), null, tableContext);

        // The result is combine(outer WHERE rewritten with nodeContext, sub-query WHERE rewritten
        // with tableContext); when the aggregate branch above ran, the outer part is null.
        Expression mergedFilter = (Expression) JoinBuilder.combine(state.filter, subRowMetadata);

        state.filter = mergedFilter;

        // Replace the condition in having clause to the sub-query's underlying table object,
        // and insert into current having clause
        state.having = (Expression) JoinBuilder.rewrite(state.having, null, nodeContext);

        // The sub-query's HAVING is combined as it stands, without passing through tableContext.
        state.having = (Expression) JoinBuilder.combine(state.having, ((SelectStatementNode)subquery).getHaving());

        // Rewrites the expressions of the outer items against the sub-query
        for (int i = 0; i < state.joins.size(); i++) {
            OrderItem orderItem = state.joins.get(i);
            Expression visitResult = JoinBuilder.rewrite(orderItem.getExpression(), null, nodeContext);
            // An item is replaced only when the rewrite returned a different object, which is
            // compared by identity.
            if (visitResult != orderItem.getExpression()) {
                OrderItem newOrderItem = new OrderItem(visitResult, orderItem.getDirection());
                state.joins.set(i, newOrderItem);
            }
        }

        //handle the items of the sub-query
        for (int i = 0; i < subquery.getOrderBy().size(); i++) {
            OrderItem orderItem = subquery.getOrderBy().get(i);

            Expression visitResult = JoinBuilder.rewrite(orderItem.getExpression(), null, tableContext);
            if (visitResult != orderItem.getExpression()) {
                OrderItem newOrderItem = new OrderItem(visitResult, orderItem.getDirection());

                orderItem = newOrderItem;
            }
            // Sub-query ORDER BY items are appended after the outer ones, so the outer ordering
            // comes first.
            state.joins.add(orderItem);
        }

        // Rewrites the outer order by expressions against the sub-query
        for (int i = 0; i < state.orderBy.size(); i++) {
            Expression orderByFunCol = state.orderBy.get(i);
            Expression visitResult = JoinBuilder.rewrite(orderByFunCol, null, nodeContext);

            if (visitResult != orderByFunCol) {
                state.orderBy.set(i, visitResult);
            }
        }

        // Handle the order by in its own sub-query
        for (Expression orderByFunCol : subquery.getGroupBy()) {
            // Sub-query GROUP BY expressions are likewise appended after the outer list held in
            // state.orderBy.
            Expression visitResult = JoinBuilder.rewrite(orderByFunCol, null, tableContext);
            state.orderBy.add(visitResult);
        }

        // A sub-query LIMIT or OFFSET replaces the outer one; a null one leaves the outer value in
        // place.
        if (subquery.getLimitExpression() != null) {
            state.limit = subquery.getLimitExpression();
        }

        if (subquery.getOffsetExpression() != null) {
            state.offset = subquery.getOffsetExpression();
        }

        // The sub-query's FROM table is cloned and given the outer alias, so references to that
        // alias resolve against the returned table.
        Expression2 table = (Expression2) subquery.getFrom().clone();
        table.alias = tableName;
        return table;
    }

    /**
     * Returns false in three cases. The first is when a sub-query column uses an alias from the
     * same column list and the outer query groups. The second is when the sub-query has LIMIT or
     * OFFSET and the outer query is distinct, aggregates or groups. The third is when the outer
     * query groups and the sub-query has WHERE or HAVING.
     */
    private static boolean canNormalize(SelectStatementNode inSelectQuery, SelectStatementNode selectQuery, boolean isStarQuery) {
        SelectStatementNode sqlSelectQuery = (SelectStatementNode) selectQuery;
        // special columns block normalization
        boolean hasSpecialColumn = false;

        boolean hasAlias = referencesAlias(sqlSelectQuery.getColumns());

        hasAlias = hasAlias && (inSelectQuery.getGroupBy().size() > 0);

        boolean hasLimit = sqlSelectQuery.getLimitExpression() != null || sqlSelectQuery.getOffsetExpression() != null;
        hasLimit = hasLimit && (inSelectQuery.isDistinct() || !isStarQuery);

        boolean hasConstraint = inSelectQuery.getGroupBy().size() != 0
                && ((sqlSelectQuery.getFilter() != null) || (sqlSelectQuery.getHaving() != null));

        if ((hasConstraint) ||
            hasLimit || hasSpecialColumn || hasAlias) {
            return false;
        }

        return true;
    }

    /**
     * Check can normalize two ConstantRow represent by startNode and endNode.
     *
     * @param inSelectQuery The outer query.
     * @param startNode The join leading to the sub-query, or {@code null}.
     * @param endNode The sub-query.
     * @param errorList The normalization context, or {@code null}.
     */
    private static void checkNormalizable(SelectStatementNode inSelectQuery, JoinClause startNode,
                                          SelectStatementNode endNode, Object errorList)
            throws Exception {
        boolean isSelectQuery = (endNode instanceof SelectStatementNode);

        boolean noOuterFilter = inSelectQuery.getFilter() == null;

        // A grouping sub-query may be merged only when the outer query has no joins.
        boolean noGroupBy = 0 == endNode.getGroupBy().size();
        boolean noJoin = !JoinUtil.hasJoins(inSelectQuery);
        boolean groupByAllowed = noGroupBy || noJoin;

        // Rejects a LEFT, RIGHT or FULL join onto a sub-query that selects a literal.
        boolean outerJoinAllowed = !(startNode != null &&
                (startNode.getType() == JoinType.LEFT || startNode.getType() == JoinType.RIGHT
                        || startNode.getType() == JoinType.FULL) &&
                JoinUtil.containsLiteral(endNode.getColumns()));

        // isStarQuery means that the outer query neither aggregates nor groups, whatever its
        // column list holds; isSimple means the same for the sub-query.
        boolean isStarQuery = !JoinUtil.containsAggregate(inSelectQuery.getColumns()) &&
                (0 == inSelectQuery.getGroupBy().size());

        boolean isSimple = !JoinUtil.containsAggregate(endNode.getColumns()) &&
                (0 == endNode.getGroupBy().size());

        boolean hasSpecialColumn = hasSpecialColumn(endNode.getColumns());

        boolean refersSelf = false;

        // Both calls in rewrite pass null, so this holds for them.
        boolean noContext = errorList == null;

        // Reduces to not (aggregate and (distinct or a column count other than 1)). For example,
        // SELECT COUNT(*) passes, while SELECT DISTINCT COUNT(*) and SELECT MAX(a), MIN(a) fail.
        boolean aggregateAllowed =
                !((JoinUtil.containsAggregate(endNode.getColumns()) && (!JoinUtil.containsAggregate(endNode.getColumns()) || (endNode.isDistinct() || (endNode.getColumns().size() != 1)))));

        boolean onlyOneQuery = true;

        // Set when both the outer query and the sub-query carry a LIMIT or OFFSET, which blocks
        // merging.
        boolean isSelectStar = (inSelectQuery.getOffsetExpression() != null ||
                                inSelectQuery.getLimitExpression() != null) &&
                                (endNode.getOffsetExpression() != null ||
                                endNode.getLimitExpression() != null);

        boolean allow = false;
        // By operator precedence, this holds in three cases. The first is a distinct sub-query.
        // The second is an outer wildcard column while the sub-query is not a single wildcard. The
        // third is a sub-query LIMIT or OFFSET while the outer query filters, is distinct, groups
        // or aggregates. Any of these blocks merging.
        boolean changesRows = endNode.isDistinct() || inSelectQuery.getColumns().stream().anyMatch(c -> c instanceof WildcardColumn)
                && !(endNode.getColumns().size() == 1 && endNode.getColumns().get(0) instanceof WildcardColumn)
                || (endNode.getLimitExpression() != null || endNode.getOffsetExpression() != null) && (inSelectQuery.getFilter() != null
                || inSelectQuery.isDistinct() || !inSelectQuery.getGroupBy().isEmpty() || JoinUtil.containsAggregate(inSelectQuery.getColumns()));

        // A sub-query with a real FROM passes. One with no FROM, or with the placeholder table,
        // passes only when the outer query has no joins, filter, grouping or aggregates. In
        // rewrite, the FROM case is checked before the placeholder is set.
        boolean acceptTables = (endNode.getFrom() != null &&
                                !StringHelper.equalsIgnoreCase("NO_TABLE_QUERY_TABLE", endNode.getTableName())) ||
                                noJoin && isStarQuery && noOuterFilter;


        boolean isSelectStatic = (isStarQuery && isSimple);
        boolean canNormalize;
        // When the outer query neither aggregates nor groups, a sub-query that does either may be
        // merged only when there are no outer joins and no filter. When the outer query aggregates
        // or groups, the sub-query must do neither.
        if (isSelectStatic) {
            canNormalize = true;
        } else if (isStarQuery) {
            canNormalize = noJoin && noOuterFilter;
        } else if (!isSimple) {
            canNormalize = false;
        } else {
            canNormalize = true;
        }
        // The sub-query must have no joins of its own, and a null join list counts as none. All
        // flags are then combined, and a compound sub-query is rejected.
        boolean canNormalizeFromJoin = (endNode.getJoins() == null) || (endNode.getJoins().size() == 0);

        // No normalization for compound queries
        canNormalize = !((ConstantRow) endNode instanceof BinaryExpression) &&
                canNormalize(inSelectQuery, endNode, isStarQuery) &&
                isSelectQuery &&
                groupByAllowed &&
                canNormalize &&
                !isSelectStar &&
                onlyOneQuery &&
                !allow &&
                !changesRows &&
                aggregateAllowed &&
                acceptTables &&
                outerJoinAllowed &&
                !hasSpecialColumn &&
                canNormalizeFromJoin &&
                false == refersSelf &&
                noContext;
        // The message embeds the text of the outer query.
        if (!canNormalize) {
            throw ErrorUtils.toException(new ErrorBuilder.Builder()
                    .code(0)
                    .category(ErrorCategory.SQL)
                    .message("Normalization is not supported for the SQL statement '{0}'.", new Object[]{
                        inSelectQuery.toString()})
                    .property("exception.code","Normalization No Support Exception")
                    .build());
        }
    }

    private static boolean hasSpecialColumn(ColumnList<ResolvedExpression> categories) {
        for (ResolvedExpression functionCategory : categories) {
            if (false) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any column refers, by an unqualified name compared without case, to an alias
     * declared in the same column list. For example, the columns x AS b and f(b) give true,
     * because the argument b matches alias b. A column's own alias is in the list too.
     */
    private static boolean referencesAlias(ColumnList<ResolvedExpression> categories) {
        ArrayList<String> list = new ArrayList<String>();
        for (ResolvedExpression functionCategory : categories) {
            if (functionCategory.hasAlias()) {
                list.add(functionCategory.getAlias());
            }
        }

        for (ResolvedExpression functionCategory : categories) {
            if (referencesAnyAlias(list, functionCategory)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Walks function arguments and both sides of composite and comparison expressions; other
     * expression kinds, and qualified column references, never match.
     */
    private static boolean referencesAnyAlias(ArrayList<String> aliases, Expression functionCategory) {
        if (functionCategory instanceof FunctionCall) {
            FunctionCall fun = (FunctionCall) functionCategory;

            for (Expression fc : fun.getArguments()) {
                if (referencesAnyAlias(aliases, fc)) {
                    return true;
                }
            }
        } else if (functionCategory instanceof CompositeExpression) {
            CompositeExpression binaryExpr = (CompositeExpression) functionCategory;
            if (referencesAnyAlias(aliases, binaryExpr.getLeft())) {
                return true;
            }
            if (referencesAnyAlias(aliases, binaryExpr.getRight())) {
                return true;
            }
        } else if (functionCategory instanceof ComparisonExpression) {
            ComparisonExpression comparisonExpr = (ComparisonExpression) functionCategory;
            if (referencesAnyAlias(aliases, comparisonExpr.getLeft())) {
                return true;
            }
            if (referencesAnyAlias(aliases, comparisonExpr.getRight())) {
                return true;
            }
        } else if (functionCategory instanceof ColumnPair) {
            ColumnPair columnRef = (ColumnPair) functionCategory;

            if (columnRef.isQualified()) {
                return false;
            }

            for (String tableName : aliases) {
                if (StringHelper.equalsIgnoreCase(tableName, columnRef.getName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Holds the outer query's parts while sub-queries are merged; orderBy holds the GROUP BY list
     * and joins holds the ORDER BY items, as from assigns them.
     */
    static class NormalizationState {
        public ExpressionList<ResolvedExpression> columns;
        public ExpressionList<Expression> orderBy;
        public ExpressionList<OrderItem> joins;
        public Expression filter;
        public Expression having;
        public Expression limit;
        public Expression offset;

        public static NormalizationState from(SelectStatementNode selectQuery) {
            NormalizationState state = new NormalizationState();

            state.columns = selectQuery.getColumns();
            state.orderBy = selectQuery.getGroupBy();
            state.joins = selectQuery.getOrderBy();
            state.filter = selectQuery.getFilter();
            state.having = selectQuery.getHaving();
            state.limit = selectQuery.getLimitExpression();
            state.offset = selectQuery.getOffsetExpression();

            return state;
        }
    }
}
