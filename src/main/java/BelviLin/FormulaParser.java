package BelviLin;

import java.util.List;

/** FormulaAlias: a computed select item without an alias is named after its own SQL text. */
public class FormulaParser extends SelectRewriter {
	public FormulaParser(BaseRewriter parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	protected void rewriteSelect(SelectStatementNode select, ColumnContext columns, Context context) {
		for (ResolvedExpression item : select.getColumns()) {
			if (!(item instanceof ColumnPair) && !item.hasAlias()) {
				item.setAlias(SqlFormatter.getInstance().format(item));
			}
		}
	}
}
