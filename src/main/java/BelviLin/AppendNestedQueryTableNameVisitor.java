package BelviLin;

import java.util.List;

final class AppendNestedQueryTableNameVisitor extends AbstractRuleVisitor {
   public AppendNestedQueryTableNameVisitor(ColumnContext context, List<Exception> erl) {
      super(ColumnType.AppendNestedQueryTableName, context, erl);
   }

   @Override
   public void apply(Node node, Context data) {
      TableNameAppendVisitor v = new TableNameAppendVisitor(null, this.columnContext);
      v.visit(node, this.errors, data);
   }

   @Override
   protected boolean appliesTo(Node node) {
      if (!this.isCandidate(node)) {
         return false;
      } else {
         ConstantRow sq = (ConstantRow)node;
         return sq instanceof SelectStatementNode && sq.getQuery().isNested() && ((SelectStatementNode)sq).getSelections().size() == 1 ? false : true;
      }
   }
}
