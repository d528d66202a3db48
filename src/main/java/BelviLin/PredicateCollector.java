package BelviLin;

import java.util.List;

final class PredicateCollector extends AbstractRuleVisitor {
   public PredicateCollector(ColumnContext columnContext, List<Exception> exceptions) {
      super(ColumnType.PredictTrue, columnContext, exceptions);
   }

   @Override
   public void visit(Node node, Context context) {
      (new ColumnPredicateVisitor(null, this.columnContext)).apply(node, this.ruleSet, context);
   }

   @Override
   protected boolean matches(Node node) {
      return this.check(node);
   }
}
