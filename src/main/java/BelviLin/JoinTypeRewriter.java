package BelviLin;

import java.util.List;

/** Implicit joins: comma joins (FROM a, b) become joins of the given type. */
public class JoinTypeRewriter extends SelectRewriter {
	private final JoinType type;

	public JoinTypeRewriter(BaseRewriter parent, List<Exception> errors, JoinType type) {
		super(parent, errors);
		this.type = type;
	}

	@Override
	protected void rewriteSelect(SelectStatementNode select, ColumnContext columns, Context context) {
		select.joins.replaceAll(j -> j.getType() == JoinType.COMMA ? new JoinClause(type, j.getTarget(), j.getCondition()) : j);
	}
}
