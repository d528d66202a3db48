package BelviLin;

import java.util.List;

final class AliasColumnsVisitor extends BaseRewriter {

    public AliasColumnsVisitor(BaseRewriter parentVisitor, List<Exception> list) {
        super(parentVisitor, list);

    }

    @Override
    public void visit(Node st, ColumnContext column, Context v) throws Exception {

        if (!(st instanceof ConstantRow)) {
            return;
        }

        if (st instanceof BinaryExpression) {
            visit(((BinaryExpression) st).getLeft(), column, v);

            visit(((BinaryExpression) st).getRight(), column, v);

        } else {
            new JoinSubqueryRewriter(this, errors, column, v).apply(st);
            SelectStatementNode select = (SelectStatementNode) st;

            // computed columns get generated aliases c1, c2, ...
            ExpressionList list = new ExpressionList();
            int fieldID = 0;
            for (ResolvedExpression field : select.getColumns()) {
                if (field.hasAlias()) {
                    list.add(field);
                } else if (field instanceof AggregateFunction) {
                    fieldID++;
                    list.add(new AggregateFunction(field.getSource(), columnAlias(fieldID),
                            ((AggregateFunction) field).getName(), true,
                            ((AggregateFunction) field).getArguments(), ((AggregateFunction) field).getFilter()));
                } else if (field instanceof FunctionCall) {
                    fieldID++;
                    list.add(new FunctionCall(field.getSource(), columnAlias(fieldID),
                            ((FunctionCall) field).getName(), ((FunctionCall) field).getArguments()));
                } else if (field instanceof WindowFunction) {
                    fieldID++;
                    WindowFunction wf = (WindowFunction) field;
                    list.add(new WindowFunction(field.getSource(), columnAlias(fieldID), wf.getName(), wf.getArguments(), wf.getWindowSpec()));
                } else {
                    list.add(field);
                }

            }

            if (fieldID > 0) {
                select.setColumns(list);
            }

        }

    }

    private static String columnAlias(int column) {
        return "c" + column;
    }
}
