/*
 * Rewrites a query tree so that COUNT calls marked DISTINCT become COUNT_DISTINCT calls. It
 * descends into both sides of binary expressions, and on a select it first runs a join-subquery
 * pass and then rewrites the column list.
 */
package BelviLin;

import java.util.List;

class CountDistinctRewriter extends BaseRewriter {
    public CountDistinctRewriter(BaseRewriter parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void rewrite(Node node, ColumnContext columns, Context context) throws Exception {
        // Only nodes that are ConstantRow instances are handled; any other node is returned from
        // unchanged.
        if (node instanceof ConstantRow)  {
            if (node instanceof BinaryExpression) {
                this.rewrite(((BinaryExpression)node).getLeft(), columns, context);
                this.rewrite(((BinaryExpression)node).getRight(), columns, context);
            } else {
                SelectStatementNode select = (SelectStatementNode)node;
                // The join-subquery pass runs first, so the column scan below sees whatever column
                // list it leaves on the select.
                JoinSubqueryRewriter joinRewriter = new JoinSubqueryRewriter(this, this.errors, columns, context);
                joinRewriter.process(select);
                if (JoinUtil.isNotEmpty(select.getColumns())) {
                    // replace COUNT(DISTINCT ...) with COUNT_DISTINCT(...)
                    for(int i = 0; i < select.getColumns().size(); ++i) {
                        ResolvedExpression column = (ResolvedExpression)select.getColumns().get(i);
                        if (column instanceof FunctionCall && StringUtils.equalsIgnoreCase("COUNT", column.getName())) {
                            FunctionCall count = (FunctionCall)column;
                            // Only the first argument is checked for null, but the new call reuses
                            // the whole argument list of the original.
                            Expression argument = (Expression)count.getArguments().get(0);
                            if (argument != null) {
                                FunctionCall distinct = count;
                                if (StringUtils.equalsIgnoreCase("DISTINCT", distinct.getOptions())) {
                                    // The alias is carried over so the output column keeps its
                                    // name.
                                    FunctionCall countDistinct = new FunctionCall("COUNT_DISTINCT", count.getAlias(), distinct.getArguments());
                                    // Replacing by index keeps the column order and the list size,
                                    // so the loop skips no entry.
                                    select.getColumns().set(i, countDistinct);
                                }
                            }
                        }
                    }
                }

            }
        }
    }
}
