package BelviLin;

/** [type] JOIN target [ON condition] (also JoinSpec). */
public class JoinClause {
	protected final JoinType type;
	protected final Expression2 target;
	protected final Expression condition;

	public JoinClause(JoinType type, Expression2 target, Expression condition) {
		this.type = type;
		this.target = target;
		this.condition = condition;
	}

	public JoinType getType() {
		return type;
	}

	public Expression2 getTarget() {
		return target;
	}

	public Expression2 getTable() {
		return target;
	}

	public Expression getCondition() {
		return condition;
	}
}
