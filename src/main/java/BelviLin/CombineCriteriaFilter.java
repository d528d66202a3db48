/*
 * Visitor for the CombineCriteria column type that accepts only query or command nodes and runs a
 * new CriteriaCombiner over each one.
 */
package BelviLin;

import java.util.List;

final class CombineCriteriaFilter extends AbstractRuleVisitor {

	public CombineCriteriaFilter(ColumnContext c, List<Exception> errors) {
		super(ColumnType.CombineCriteria, c, errors);
	}

	@Override
	public void visit(Node input, Context context) {
		// A new combiner per visit, sharing this visitor's errors list.
		CriteriaCombiner cf = new CriteriaCombiner(null, errors);
            cf.run(input, columnContext, context);
	}
	
	@Override
	protected boolean accepts(Node node) {
		return isQuery(node) || isCommand(node);
	}
}
