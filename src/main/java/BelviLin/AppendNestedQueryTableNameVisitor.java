/*
 * Rule visitor that appends table names to query nodes by handing each accepted node to a new
 * TableNameAppendVisitor, which shares this visitor's error list and column context.
 */
package BelviLin;

import java.util.List;

final class AppendNestedQueryTableNameVisitor extends AbstractRuleVisitor {
   public AppendNestedQueryTableNameVisitor(ColumnContext context, List<Exception> erl) {
      super(ColumnType.AppendNestedQueryTableName, context, erl);
   }

   @Override
   public void visit(Node node, Context data) {
      TableNameAppendVisitor v = new TableNameAppendVisitor(null, this.errors);
      v.run(node, this.columnContext, data);
   }

   @Override
   protected boolean accepts(Node node) {
      if (!this.isQuery(node)) {
         return false;
      } else {
         ConstantRow sq = (ConstantRow)node;
         // Rejects only a nested select with exactly one selection; every other query node is
         // accepted.
         return sq instanceof SelectStatementNode && sq.getQuery().isNested() && ((SelectStatementNode)sq).getSelections().size() == 1 ? false : true;
      }
   }
}
