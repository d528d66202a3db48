package BelviLin;

import java.util.Arrays;

/** ValuesConstrainedCriteria: a column with a fixed value list (ColumnInfo values) compared with a value outside it is an error. */
public class ValueConstraintCollector {
	private final ColumnContext columns;
	private final boolean caseSensitive;

	public ValueConstraintCollector(ColumnContext columns, boolean caseSensitive, Context context) {
		this.columns = columns;
		this.caseSensitive = caseSensitive;
	}

	public void collect(ParsedStatement statement) throws Exception {
		Node n = statement.getStatement();
		if (n == null || n.table == null || n.table.isSubquery() || columns == null) {
			return;
		}
		ColumnInfo[] info = columns.getColumns(null, null, n.getTableName());
		for (Expression c : JoinUtil.conjuncts(n.where)) {
			ComparisonExpression cmp = c instanceof ComparisonExpression ? (ComparisonExpression) c : null;
			if (cmp == null || !(cmp.left instanceof ColumnPair) || cmp.operator != ComparisonOperator.EQUAL && cmp.operator != ComparisonOperator.IN) {
				continue;
			}
			for (ColumnInfo col : info == null ? new ColumnInfo[0] : info) {
				if (col.getName().equalsIgnoreCase(((ColumnPair) cmp.left).getName()) && !StringUtils.isEmpty(col.getValues())) {
					for (Expression v : cmp.right instanceof ListLiteral ? ((ListLiteral) cmp.right).elements : Arrays.asList(cmp.right)) {
						check(col, v);
					}
				}
			}
		}
	}

	private void check(ColumnInfo col, Expression v) throws ReportException2 {
		if (!(v instanceof Literal) || ((Literal) v).value == null) {
			return;
		}
		for (String allowed : col.getValues().split(",")) {
			if (caseSensitive ? allowed.trim().equals(((Literal) v).value) : allowed.trim().equalsIgnoreCase(((Literal) v).value)) {
				return;
			}
		}
		throw ErrorBuilder.create("ValuesConstrainedCriteria", "The value {0} is not allowed for column {1}; allowed: {2}.",
				new Object[] { ((Literal) v).value, col.getName(), col.getValues() });
	}
}
