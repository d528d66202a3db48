package BelviLin;

/** The OVER (PARTITION BY ... ORDER BY ... frame) of a window function call. */
class ColumnWindow {
	ExpressionList<Expression> partitionBy = new ExpressionList<>();
	ExpressionList<OrderItem> orderBy = new ExpressionList<>();
	String frame;

	public ExpressionList<Expression> getPartitionBy() {
		return partitionBy;
	}

	public ExpressionList<OrderItem> getOrderBy() {
		return orderBy;
	}

	public String getFrame() {
		return frame;
	}
}
