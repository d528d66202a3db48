/*
 * Rule visitor that handles only select nodes and rewrites their joins according to the rule type
 * given at construction. visit picks a JoinTypeRewriter for the cross, natural, comma or inner
 * implicit-join rule and runs it on the node with the shared column context. Any other rule type
 * leaves the node untouched.
 */
package BelviLin;

import java.util.List;

final class ImplicitJoinVisitor extends AbstractRuleVisitor {
    public ImplicitJoinVisitor(ColumnType columnType, ColumnContext columnContext, List<Exception> errorLog) {
        super(columnType, columnContext, errorLog);
    }

    @Override
    protected boolean accepts(Node node) {
        return isSelect(node);
    }

    @Override
    public void visit(Node node, Context context) {
        JoinTypeRewriter joinTypeRewriter = null;

        if (ColumnType.ImplicitCrossJoin == ruleType) {
            // Cross joins get no JoinCondition, while the other three kinds each get a fresh one
            // that shares the same error log.
            joinTypeRewriter = new JoinTypeRewriter(null, errorLog, JoinType.CROSS);
        } else if (ColumnType.ImplicitNaturalJoin == ruleType) {
            joinTypeRewriter = new JoinTypeRewriter(new JoinCondition(null, errorLog), errorLog, JoinType.NATURAL);
        } else if (ColumnType.ImplicitCommaJoin == ruleType) {
            joinTypeRewriter = new JoinTypeRewriter(new JoinCondition(null, errorLog), errorLog, JoinType.COMMA);
        } else if (ColumnType.ImplicitInnerJoin == ruleType) {
            joinTypeRewriter = new JoinTypeRewriter(new JoinCondition(null, errorLog), errorLog, JoinType.INNER);
        }

        if (joinTypeRewriter == null)
            return;

        joinTypeRewriter.run(node, columnContext, context);
    }
}
