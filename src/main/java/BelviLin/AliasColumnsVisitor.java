/*
 * Walks a query tree and gives generated aliases to unaliased computed columns of each SELECT. It
 * recurses into both sides of binary expressions and runs JoinSubqueryRewriter on each select
 * before its columns are aliased.
 */
package BelviLin;

import java.util.List;

final class AliasColumnsVisitor extends BaseRewriter {

    public AliasColumnsVisitor(BaseRewriter parentVisitor, List<Exception> list) {
        super(parentVisitor, list);

    }

    @Override
    public void rewrite(Node st, ColumnContext column, Context v) throws Exception {

        // Nodes that are not ConstantRow are left alone, and so are their children.
        if (!(st instanceof ConstantRow)) {
            return;
        }

        if (st instanceof BinaryExpression) {
            rewrite(((BinaryExpression) st).getLeft(), column, v);

            rewrite(((BinaryExpression) st).getRight(), column, v);

        } else {
            new JoinSubqueryRewriter(this, errors, column, v).apply(st);
            SelectStatementNode select = (SelectStatementNode) st;

            // computed columns get generated aliases c1, c2, ...
            ExpressionList list = new ExpressionList();
            int fieldID = 0;
            for (ResolvedExpression field : select.getColumns()) {
                if (field.hasAlias()) {
                    list.add(field);
                } else if (field instanceof FunctionCall || field instanceof AliasedExpression) {
                    fieldID++;
                    // The alias is set on a clone, so the expression object in the old column list
                    // is not changed.
                    ResolvedExpression f = (ResolvedExpression) field.clone();
                    f.setAlias(columnAlias(fieldID));
                    list.add(f);
                } else {
                    list.add(field);
                }

            }

            // The list is swapped only when at least one alias was added. For example, in SELECT
            // a, COUNT(x), b, MAX(y) with no aliases, COUNT(x) gets c1 and MAX(y) gets c2, while a
            // and b keep their place.
            if (fieldID > 0) {
                select.setColumns(list);
            }

        }

    }

    private static String columnAlias(int column) {
        return "c" + column;
    }
}
