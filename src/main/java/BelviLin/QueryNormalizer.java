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
    public void normalize(Node query, ColumnContext nodeMap, Context context) throws Exception {
        SelectStatementNode selectQuery;
        if (!(query instanceof ConstantRow)) {
            return;
        }

        // compound query: normalize both sides
        if (query instanceof BinaryExpression) {
            normalize(((BinaryExpression) query).getLeft(), nodeMap, context);
            normalize(((BinaryExpression) query).getRight(), nodeMap, context);

            return;
        }

        selectQuery = (SelectStatementNode) query;

        JoinSubqueryRewriter joinRewriter = new JoinSubqueryRewriter(this, exceptions, nodeMap, context);
        joinRewriter.rewrite(selectQuery);

        Expression2 from = selectQuery.getFrom();
        if (from == null) {
            return;
        }
        if (from.getNextTable() != null) {
            return;
        }

        NormalizationState state = NormalizationState.from((SelectStatementNode) selectQuery);

        Expression2 normalizedFrom = from;

        // select x from (subquery) y ==> select x from table
        if (from.isSubquery()) {
            checkNormalizable(selectQuery, from.getJoin(), from.getSubquery(), from.getNormalizationContext());

            // a subquery without a FROM clause gets the placeholder table
            if (from.getSubquery().getFrom() == null) {
                from.getSubquery().setFrom(Expression2.tableBuilder("NO_TABLE_QUERY_TABLE").build());
            }

            // In this section, only the main chain of the FROM clause is normalized.
            normalizedFrom = buildSubquery(state, from.getSubquery(), from.getAlias());

            // re-attach the joins and rewrite their conditions
            if (from.hasJoin()) {
                NodeContext nodeContext = new NodeContext(
                        Expression2.subqueryBuilder(from.getSubquery()).name(from.getAlias()).build());

                from = JoinBuilder.addJoin(normalizedFrom, from.getJoin().getTarget(), from.getJoin().getType(),
                        from.getJoin().getJoinOptions(), from.getJoin().getJoinHint(), from.getJoin().getCondition());

                Expression2 currentNode = from; // current node is the node to be evaluated.
                while (currentNode.hasJoin()) {
                    JoinClause joinClause = currentNode.getJoin();

                    //handle join predicate
                    RowMetadata rewrittenPredicate = (RowMetadata) JoinBuilder.rewrite(joinClause.getCondition(), null, nodeContext);

                    from = JoinBuilder.replaceJoin(from, joinClause,
                            new JoinClause(joinClause.getType(), joinClause.getTarget(), rewrittenPredicate, joinClause.getJoinHint(),
                                    joinClause.getJoinOptions()));

                    currentNode = joinClause.getTarget();
                }
            } else {
                from = normalizedFrom;
            }
        }

        // select x from table, (subquery) y ==> select x from table, (normalized) y
        Expression2 currentNode = from;
        while (currentNode.hasJoin()) {
            JoinClause joinClause = currentNode.getJoin();
            currentNode = joinClause.getTarget(); // go down in the chain

            //handle the sub query here.
            if (currentNode.isSubquery() && !joinClause.getTarget().getSubquery().isDistinct()
                    && joinClause.getTarget().getSubquery().getFilter() == null) {
                try {
                    checkNormalizable(selectQuery, joinClause, joinClause.getTarget().getSubquery(), null);
                } catch (Exception ex) {
                    exceptions.add(ex);
                    continue;
                }

                normalizedFrom = buildSubquery(state, currentNode.getSubquery(), joinClause.getTarget().getAlias());

                // re-attach the joins of the subquery
                if (currentNode.hasJoin()) {
                    normalizedFrom = JoinBuilder.addJoin(normalizedFrom, currentNode.getJoin().getTarget(), currentNode.getJoin().getType(),
                            currentNode.getJoin().getJoinOptions(), currentNode.getJoin().getJoinHint(), currentNode.getJoin().getCondition());
                }

                NodeContext nodeContext = new NodeContext(
                        Expression2.subqueryBuilder(currentNode.getSubquery()).name(currentNode.getAlias()).build());

                //handle join predicate
                RowMetadata rewrittenPredicate = (RowMetadata) JoinBuilder.rewrite(joinClause.getCondition(), null, nodeContext);

                from = JoinBuilder.replaceJoin(from, joinClause,
                        new JoinClause(joinClause.getType(), normalizedFrom, rewrittenPredicate, joinClause.getJoinHint(),
                                joinClause.getJoinOptions()));

                currentNode = normalizedFrom;
            }
        }

        selectQuery.setFrom(from);
        selectQuery.setColumns(state.columns);
        ((SelectStatementNode)selectQuery).setHaving(state.having);
        selectQuery.setFilter(state.filter);
        selectQuery.setJoins(state.joins);
        ((SelectStatementNode)selectQuery).setOrderBy(state.orderBy, selectQuery.getOrderByOption());
        selectQuery.setLimit(state.limit);
        selectQuery.setOffset(state.offset);
    }

    //Build up a Expression2 for the subquery selectStatementNode
    private Expression2 buildSubquery(NormalizationState state, SelectStatementNode subquery, String tableName) throws Exception {
        if (JoinUtil.containsAggregate(subquery.getColumns())) {
            // the outer filter has to go into the having clause
            state.having = (RowMetadata) JoinBuilder.combine(state.having, state.filter);
            state.filter = null;
        }

        //handle the column here.
        int columnSize = state.columns.size();

        NodeContext nodeContext = new NodeContext(Expression2.subqueryBuilder(subquery).name(tableName).build());

        for (int i = 0; i < columnSize; i++) {
            ResolvedExpression curCol = state.columns.get(i);

            //skip the * and t1.*
            if (curCol instanceof WildcardColumn) {
                continue;
            }

            //skip columns that belong to another table
            if (curCol.getTable() != null && !StringHelper.equalsIgnoreCase(curCol.getTable().getAlias(), tableName)) {
                continue;
            }

            //replace the sub-query table object to its underlying table object.
            ResolvedExpression newCol = (ResolvedExpression) JoinBuilder.rewrite(curCol, null, nodeContext);
            state.columns.set(i, newCol);
        }

        // merge the filters
        TableContext tableContext = new TableContext(Expression2.subqueryBuilder(subquery).name(tableName).build());

        //replace state.filter to the sub-query's underlying table object and its RowMetadata
        state.filter = (RowMetadata) JoinBuilder.rewrite(state.filter, null, nodeContext);

        Expression subRowMetadata = JoinBuilder.rewrite(subquery.getFilter(), null, tableContext);

        RowMetadata mergedFilter = (RowMetadata) JoinBuilder.combine(state.filter, subRowMetadata);

        state.filter = mergedFilter;

        // Replace the condition in having clause to the sub-query's underlying table object,
        // and insert into current having clause
        state.having = (RowMetadata) JoinBuilder.rewrite(state.having, null, nodeContext);

        state.having = (RowMetadata) JoinBuilder.combine(state.having, ((SelectStatementNode)subquery).getHaving());

        // Rewrites the expressions of the outer items against the sub-query
        for (int i = 0; i < state.joins.size(); i++) {
            OrderItem orderItem = state.joins.get(i);
            ResolvedExpression visitResult = (ResolvedExpression) JoinBuilder.rewrite(orderItem.getExpression(), null, nodeContext);
            if (visitResult != orderItem.getExpression()) {
                if (visitResult.hasAlias()) {
                    visitResult = new ColumnBuilder()
                            .copy(visitResult)
                            .alias(visitResult.getAlias(), false)
                            .build();
                }
                OrderItem newOrderItem = new OrderItem(visitResult, orderItem.getDirection(),
                    orderItem.getNullOrdering(), orderItem.getPosition());
                state.joins.set(i, newOrderItem);
            }
        }

        //handle the items of the sub-query
        for (int i = 0; i < subquery.getJoins().size(); i++) {
            OrderItem orderItem = subquery.getJoins().get(i);

            Expression visitResult = JoinBuilder.rewrite(orderItem.getExpression(), null, tableContext);
            if (visitResult != orderItem.getExpression()) {
                OrderItem newOrderItem = new OrderItem(visitResult, orderItem.getDirection(),
                        orderItem.getNullOrdering(), orderItem.getPosition());

                orderItem = newOrderItem;
            }
            state.joins.add(orderItem);
        }

        // Rewrites the outer order by expressions against the sub-query
        for (int i = 0; i < state.orderBy.size(); i++) {
            Expression orderByFunCol = state.orderBy.get(i);
            Expression visitResult = JoinBuilder.rewrite(orderByFunCol, null, nodeContext);

            if (visitResult != orderByFunCol) {
                // rebuild aliased column expressions
                if (visitResult instanceof ResolvedExpression && ((ResolvedExpression) visitResult).hasAlias()) {
                    state.orderBy.set(i, new ColumnBuilder()
                            .copy((ResolvedExpression) visitResult)
                            .alias(((ResolvedExpression) visitResult).getAlias(), false)
                            .build());
                } else {
                    state.orderBy.set(i, visitResult);
                }
            }
        }

        // Handle the order by in its own sub-query
        for (Expression orderByFunCol : subquery.getOrderBy()) {
            Expression visitResult = JoinBuilder.rewrite(orderByFunCol, null, tableContext);
            state.orderBy.add(visitResult);
        }

        if (subquery.getLimit() != null) {
            state.limit = subquery.getLimit();
        }

        if (subquery.getOffset() != null) {
            state.offset = subquery.getOffset();
        }

        if ((subquery.getGroupBy().size() <= 0) && !subquery.isGrouped()) {
            return Expression2.builder(subquery.getFrom().getCatalog(), subquery.getFrom().getSchema(), subquery.getFrom().getName())
                    .alias(tableName)
                    .join((JoinClause) null)
                    .hint(subquery.getFrom().getHint())
                    .subquery(subquery.getFrom().getSubquery())
                    .options(subquery.getFrom().getOptions())
                    .normalizationContext(subquery.getFrom().getNormalizationContext())
                    .next(subquery.getFrom().getNextTable())
                    .build();
        }

        return subquery.getFrom();
    }

    private static boolean canNormalize(SelectStatementNode inSelectQuery, SelectStatementNode selectQuery, boolean isStarQuery) {
        SelectStatementNode sqlSelectQuery = (SelectStatementNode) selectQuery;
        // special columns block normalization
        boolean hasSpecialColumn = false;
        for (ResolvedExpression node : sqlSelectQuery.getColumns()) {
            if (node instanceof SpecialColumn) {
                hasSpecialColumn = true;
                break;
            }
        }

        boolean hasAlias = referencesAlias(sqlSelectQuery.getColumns());

        hasAlias = hasAlias && (inSelectQuery.getOrderBy().size() > 0);

        boolean hasLimit = sqlSelectQuery.getLimit() != null || sqlSelectQuery.getOffset() != null;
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
                                          SelectStatementNode endNode, NormalizationContext errorList)
            throws Exception {
        boolean isSelectQuery = (endNode instanceof SelectStatementNode);

        boolean noOuterFilter = inSelectQuery.getFilter() == null || (inSelectQuery.getFilter() instanceof DualSource);

        boolean noGroupBy = 0 == endNode.getGroupBy().size();
        boolean noJoin = !inSelectQuery.getFrom().hasJoin();
        boolean groupByAllowed = noGroupBy || noJoin;

        boolean outerJoinAllowed = !(startNode != null &&
                (startNode.getType() == JoinType.LEFT || startNode.getType() == JoinType.RIGHT
                        || startNode.getType() == JoinType.FULL) &&
                JoinUtil.containsLiteral(endNode.getColumns()));

        boolean isStarQuery = !JoinUtil.containsAggregate(inSelectQuery.getColumns()) &&
                (0 == inSelectQuery.getOrderBy().size());

        boolean isSimple = !JoinUtil.containsAggregate(endNode.getColumns()) &&
                (0 == endNode.getOrderBy().size());

        boolean hasSpecialColumn = hasSpecialColumn(endNode.getColumns());

        boolean refersSelf = (endNode.getSelfReferences() != null) && (endNode.getSelfReferences().size() > 0);

        boolean noContext = errorList == null;

        boolean aggregateAllowed =
                !((endNode.hasAggregates() && (!endNode.hasAggregates() || (endNode.isDistinct() || (endNode.getColumns().size() != 1)))));

        boolean onlyOneQuery = true;

        boolean isSelectStar = (inSelectQuery.getOffset() != null ||
                                inSelectQuery.getLimit() != null) &&
                                (endNode.getOffset() != null ||
                                endNode.getLimit() != null);

        boolean allow = endNode.hasRestriction();

        boolean acceptTables = (endNode.getFrom() != null &&
                                !StringHelper.equalsIgnoreCase("NO_TABLE_QUERY_TABLE", endNode.getTableName())) ||
                                noJoin && isStarQuery && noOuterFilter;

        if (endNode instanceof SelectStatementNode) {
            onlyOneQuery = (((SelectStatementNode)endNode).getSelects().size() <= 1);
        }

        boolean isSelectStatic = (isStarQuery && isSimple);
        boolean canNormalize;
        if (isSelectStatic) {
            canNormalize = true;
        } else if (isStarQuery) {
            canNormalize = noJoin && noOuterFilter;
        } else if (!isSimple) {
            canNormalize = false;
        } else {
            canNormalize = true;
        }
        boolean canNormalizeFromJoin = (inSelectQuery.getJoins() == null || (inSelectQuery.getJoins().size() == 0)) ||
                    ((endNode.getJoins() == null) || (endNode.getJoins().size() == 0));

        // No normalization for compound queries
        canNormalize = !(endNode instanceof BinaryExpression) &&
                canNormalize(inSelectQuery, endNode, isStarQuery) &&
                isSelectQuery &&
                groupByAllowed &&
                canNormalize &&
                !isSelectStar &&
                onlyOneQuery &&
                !allow &&
                aggregateAllowed &&
                acceptTables &&
                outerJoinAllowed &&
                !hasSpecialColumn &&
                canNormalizeFromJoin &&
                false == refersSelf &&
                noContext;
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
            if ((functionCategory instanceof FunctionCall) && ((FunctionCall) functionCategory).getOverClause() != null) {
                return true;
            }
        }
        return false;
    }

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

    static class NormalizationState {
        public ColumnList<ResolvedExpression> columns;
        public ColumnList<Expression> orderBy;
        public ColumnList<OrderItem> joins;
        public RowMetadata filter;
        public RowMetadata having;
        public Expression limit;
        public Expression offset;

        public static NormalizationState from(SelectStatementNode selectQuery) {
            NormalizationState state = new NormalizationState();

            state.columns = selectQuery.getColumns();
            state.orderBy = selectQuery.getOrderBy();
            state.joins = selectQuery.getJoins();
            state.filter = selectQuery.getFilter();
            state.having = selectQuery.getHaving();
            state.limit = selectQuery.getLimit();
            state.offset = selectQuery.getOffset();

            return state;
        }
    }
}
