package BelviLin;

import java.util.ArrayList;
import java.util.List;

/**
 * What to send to the source for a query and what the engine still does. getQueries() are the requests to send (the pushed
 * query, split by IN-list chunks); their rows together are the rows the engine then filters with getResidual(), groups,
 * aggregates, de-duplicates, sorts (unless isOrderPushed()), cuts (unless isLimitPushed()) and projects. With isCountPushed()
 * the source returns the COUNT row itself.
 */
public class QueryPlan {
	final ConstantRow statement;
	SelectStatementNode pushed;
	Expression residual;
	boolean orderPushed, limitPushed, countPushed;
	ComparisonExpression inList;
	int chunkSize = -1;

	QueryPlan(ConstantRow statement) {
		this.statement = statement;
		this.residual = statement instanceof SelectStatementNode ? statement.getWhere() : null;
	}

	public ConstantRow getStatement() { return statement; }
	public Expression getResidual() { return residual; }
	public boolean isOrderPushed() { return orderPushed; }
	public boolean isLimitPushed() { return limitPushed; }
	public boolean isCountPushed() { return countPushed; }

	/** The requests to send; none when nothing can be pushed (then the engine reads the tables itself). */
	public List<SelectStatementNode> getQueries() {
		List<SelectStatementNode> out = new ArrayList<>();
		if (pushed == null) {
			return out;
		}
		List<Expression> values = inList == null ? null : ((ListLiteral) inList.right).elements;
		if (values == null || chunkSize <= 0 || values.size() <= chunkSize) {
			out.add(pushed);
			return out;
		}
		for (int i = 0; i < values.size(); i += chunkSize) {
			ExpressionList<Expression> chunk = new ExpressionList<>();
			chunk.addAll(values.subList(i, Math.min(values.size(), i + chunkSize)));
			ComparisonExpression part = new ComparisonExpression(inList.left, ComparisonOperator.IN, new ListLiteral(chunk));
			SelectStatementNode q = (SelectStatementNode) pushed.clone();
			q.where = JoinBuilder.replace(q.where, null, new Combiner() {
				public boolean matches(Expression e, Expression parent) { return e.toString().equals(inList.toString()); }
				public Expression combine(Expression e, Expression parent) { return part; }
			});
			out.add(q);
		}
		return out;
	}
}
