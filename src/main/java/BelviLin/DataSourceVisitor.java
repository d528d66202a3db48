package BelviLin;

import java.util.List;

final class DataSourceVisitor extends AbstractRuleVisitor
{

    public DataSourceVisitor(ColumnContext visitContext, List<Exception> errorLog, ColumnType sourceColumns)
    {
        super(sourceColumns, visitContext, errorLog);
    }

     @Override
     public void visit(Node node, Context context)
     {
         NodeWriter w = new NodeWriter(null, errorLog);
         w.run(node, visitContext, context);
     }


     @Override
     protected boolean accepts(Node node)
     {
         return isQuery(node);
     }
}
