package BelviLin;

import java.util.List;

/** Applies expression rules to the select items of a statement. */
public class RuleApplier {
	private final List<ExpressionRule> rules;
	private final Binding binding;

	public RuleApplier(List<ExpressionRule> rules, Binding binding) {
		this.rules = rules;
		this.binding = binding;
	}

	public void apply(ParsedStatement statement) throws Exception {
		ExpressionList<ResolvedExpression> items = statement.getColumns();
		for (int i = 0; items != null && i < items.size(); i++) {
			for (ExpressionRule rule : rules) {
				if (rule.canTranslate(items.get(i))) {
					Expression e = rule.translate(items.get(i));
					items.set(i, e instanceof ResolvedExpression ? (ResolvedExpression) e : new AliasedExpression(items.get(i).getAlias(), e));
				}
			}
		}
	}
}
