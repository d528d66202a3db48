/*
 * Runs a FormulaParser, sharing this visitor's column context and error list, on each ConstantRow
 * node that has at least one column; no other node is accepted.
 */
package BelviLin;

import java.util.List;

final class FormulaAliasVisitor extends AbstractRuleVisitor {
	
	public FormulaAliasVisitor(ColumnContext columnContext, List<Exception> errors) {
		super(ColumnType.FormulaAlias, columnContext, errors);
	}

	@Override
	public void visit(Node node, Context context) {
		new FormulaParser(null, errors).run(node, columnContext, context);
	}

	@Override
	protected boolean accepts(Node node) {
		if(!(node instanceof ConstantRow))
			return false;
		return node.getColumns().size() != 0;
	}
}
