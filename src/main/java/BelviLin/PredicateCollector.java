/*
 * Rule visitor of kind ColumnType.PredictTrue that accepts only query nodes; for each visited node
 * it runs a new ColumnPredicateVisitor that shares this collector's error list.
 */
package BelviLin;

import java.util.List;

final class PredicateCollector extends AbstractRuleVisitor {
   public PredicateCollector(ColumnContext columnContext, List<Exception> exceptions) {
      super(ColumnType.PredictTrue, columnContext, exceptions);
   }

   @Override
   public void visit(Node node, Context context) {
      (new ColumnPredicateVisitor(null, this.errors)).run(node, this.columnContext, context);
   }

   @Override
   protected boolean accepts(Node node) {
      return this.isQuery(node);
   }
}
