package BelviLin;

/** The grouping in the plan of a query (QueryScanner's group-by operator). */
class GroupByOperator extends RowMetadata {
	final ExpressionList<Expression> keys;

	GroupByOperator(ExpressionList<Expression> keys) {
		this.keys = keys;
	}
}
