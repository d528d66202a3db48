package BelviLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Static checks on select lists and joins (also NodeUtils, AggregateUtils). */
public class JoinUtil {
	private static final Set<String> AGGREGATES = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

	static {
		AGGREGATES.addAll(List.of("COUNT", "COUNT_BIG", "COUNT_DISTINCT", "SUM", "AVG", "MIN", "MAX", "VAR", "VARP", "STDEV", "STDEVP"));
	}

	public static boolean isAggregate(String function) {
		return function != null && AGGREGATES.contains(function);
	}

	/** True if the expression is or holds an aggregate call. */
	public static boolean hasAggregate(Expression e) {
		if (e instanceof FunctionCall) {
			FunctionCall f = (FunctionCall) e;
			return isAggregate(f.getName()) || containsAggregate(f.getArguments());
		}
		return e instanceof AliasedExpression && hasAggregate(((AliasedExpression) e).getExpression());
	}

	public static boolean containsAggregate(List<? extends Expression> items) {
		return items != null && items.stream().anyMatch(JoinUtil::hasAggregate);
	}

	/** True if a select item is a constant. */
	public static boolean containsLiteral(List<? extends Expression> items) {
		return items != null && items.stream().anyMatch(e -> e instanceof AliasedExpression && ((AliasedExpression) e).getExpression() instanceof Literal);
	}

	/** DISTINCT over these items needs a subquery to become a GROUP BY: some item is computed, not a column. */
	public static boolean requiresSubquery(List<? extends Expression> items) {
		return items.stream().anyMatch(e -> !(e instanceof ColumnPair) && !hasAggregate(e));
	}

	public static boolean hasJoins(SelectStatementNode s) {
		return !s.getJoins().isEmpty();
	}

	public static boolean isNotEmpty(List<?> list) {
		return list != null && !list.isEmpty();
	}

	/** The AND-ed parts of a criteria, in order; none for null. */
	public static List<Expression> conjuncts(Expression e) {
		List<Expression> out = new ArrayList<>();
		if (e instanceof CompositeExpression && ((CompositeExpression) e).operator == CompositeOperator.And) {
			out.addAll(conjuncts(((CompositeExpression) e).left));
			out.addAll(conjuncts(((CompositeExpression) e).right));
		} else if (e != null) {
			out.add(e);
		}
		return out;
	}
}
