package BelviLin;

import java.util.List;

final class FormulaAliasVisitor extends AbstractRuleVisitor {
	
	public FormulaAliasVisitor(ColumnContext columnContext, List<Exception> errors) {
		super(ColumnType.FormulaAlias, columnContext, errors);
	}

	@Override
	public void visit(Node node, Context context) {
		new FormulaParser(null, columnContext).parse(node, errors, context);
	}

	@Override
	protected boolean isNonEmptyFormula(Node node) {
		if(!(node instanceof ConstantRow))
			return false;
		return node.getChildren().size() != 0;
	}
}
