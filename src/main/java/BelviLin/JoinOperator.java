package BelviLin;

/** A join in the plan of a query. */
class JoinOperator extends RowMetadata {
	final JoinClause join;

	JoinOperator(JoinClause join) {
		this.join = join;
	}
}
