package BelviLin;

import java.util.HashMap;
import java.util.Map;

/** ContradictoryCriteria: WHERE a = 1 AND a = 2 can match no row; reported as an error. */
public class CriteriaChecker {
	public void check(ParsedStatement statement) throws Exception {
		Node n = statement.getStatement();
		Map<String, String> values = new HashMap<>();
		for (Expression c : JoinUtil.conjuncts(n == null ? null : n.where)) {
			if (c instanceof ComparisonExpression && ((ComparisonExpression) c).operator == ComparisonOperator.EQUAL
					&& ((ComparisonExpression) c).left instanceof ColumnPair && ((ComparisonExpression) c).right instanceof Literal) {
				String column = ((ComparisonExpression) c).left.toString().toUpperCase(), value = ((ComparisonExpression) c).right.toString();
				String other = values.putIfAbsent(column, value);
				if (other != null && !other.equals(value)) {
					throw ErrorBuilder.create("ContradictoryCriteria", "The criteria on {0} contradict each other: {1} and {2}.",
							new Object[] { column, other, value });
				}
			}
		}
	}
}
