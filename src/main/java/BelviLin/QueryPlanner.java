package BelviLin;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Decides what of a query the source can do. Only a SELECT over one table is pushed: the WHERE conjuncts the source
 * supports, ORDER BY when every item is supported, LIMIT/OFFSET when nothing else is left to the engine before them,
 * and COUNT alone. IN lists are split per getRestriction. Subclasses refine the support checks.
 */
public class QueryPlanner {
	protected RequestContext session;
	protected Connection2 connection;
	private final Map<Expression, QueryPart> unsupported = new IdentityHashMap<>();

	public QueryPlan plan(PlannerContext context) throws Exception {
		session = context.session;
		connection = context.connection;
		unsupported.clear();
		return prepare(context.query);
	}

	protected QueryPlan prepare(ConstantRow request) {
		QueryPlan plan = new QueryPlan(request);
		if (!(request instanceof SelectStatementNode)) {
			return plan;
		}
		SelectStatementNode s = (SelectStatementNode) request;
		if (s.table == null || s.table.isSubquery() || !s.joins.isEmpty()) {
			return plan;
		}
		Binding binding = new Binding(connection, s);
		SelectStatementNode q = new SelectStatementNode(s.context);
		q.setFrom(s.table);
		q.columns.add(new WildcardColumn());
		plan.residual = null;
		for (Expression c : JoinUtil.conjuncts(s.where)) {
			if (pushable(c, binding, plan)) {
				q.where = JoinBuilder.combine(q.where, c);
			} else {
				plan.residual = JoinBuilder.combine(plan.residual, c);
			}
		}
		boolean grouped = !s.groupBy.isEmpty() || s.having != null || s.distinct || JoinUtil.containsAggregate(s.columns);
		boolean chunked = plan.inList != null && plan.chunkSize > 0 && valueCount(plan.inList) > plan.chunkSize;
		plan.orderPushed = !grouped && !chunked && s.orderBy.stream().allMatch(o -> supportsOrdering(o, binding));
		if (plan.orderPushed) {
			q.orderBy = s.orderBy;
		}
		plan.limitPushed = !grouped && !chunked && plan.residual == null && plan.orderPushed;
		if (plan.limitPushed) {
			q.limit = s.limit;
			q.offset = s.offset;
		}
		ResolvedExpression only = s.columns.size() == 1 ? s.columns.get(0) : null;
		plan.countPushed = only instanceof FunctionCall && "COUNT".equalsIgnoreCase(only.getName()) && ((FunctionCall) only).getOptions() == null
				&& s.groupBy.isEmpty() && s.having == null && plan.residual == null && !chunked && supportsColumn(only, binding);
		if (plan.countPushed) {
			q.columns.set(0, only);
		}
		plan.pushed = q;
		return plan;
	}

	private boolean pushable(Expression c, Binding binding, QueryPlan plan) {
		if (c instanceof CompositeExpression) {
			CompositeExpression o = (CompositeExpression) c;
			return o.operator == CompositeOperator.Or && pushable(o.left, binding, plan) && pushable(o.right, binding, plan);
		}
		if (!supportsCriteria(c, binding)) {
			return false;
		}
		ComparisonExpression cmp = (ComparisonExpression) c;
		if (cmp.operator != ComparisonOperator.IN) {
			return true;
		}
		if (!accepts(c) || plan.inList != null) {
			return false;
		}
		try {
			Object r = getRestriction(cmp, binding.getTable(), ((ColumnPair) cmp.left).getName());
			plan.inList = cmp;
			plan.chunkSize = r instanceof InListRestriction && ((InListRestriction) r).kind == InListRestriction.Kind.RestrictedIn ? ((InListRestriction) r).size : -1;
			return true;
		} catch (ReportException2 e) {
			return false;
		}
	}

	protected boolean supportsOrdering(OrderItem item, Binding binding) {
		return item.getExpression() instanceof ColumnPair;
	}

	protected boolean supportsColumn(ResolvedExpression column, Binding binding) {
		return column instanceof ColumnPair;
	}

	/** Whether an IN criteria may be sent at all. */
	protected boolean accepts(Expression inList) {
		return true;
	}

	/** A comparison of a column with constants, not marked unsupported. */
	protected boolean supportsCriteria(Expression criteria, Binding binding) {
		if (unsupported.containsKey(criteria) || !(criteria instanceof ComparisonExpression)) {
			return false;
		}
		ComparisonExpression c = (ComparisonExpression) criteria;
		return c.left instanceof ColumnPair && !(c.left instanceof WildcardColumn) && c.right.isConstant() && !(c.right instanceof RowValueExpression)
				&& c.operator != ComparisonOperator.CUSTOM && c.operator != ComparisonOperator.CONTAINS;
	}

	protected void markUnsupported(Expression e, QueryPart part) {
		unsupported.put(e, part);
	}

	/** The IN-list restriction for the column (an InListRestriction), or null for none. */
	protected Object getRestriction(ComparisonExpression criteria, Expression2 table, String column) throws ReportException2 {
		return null;
	}

	protected boolean needsMetadata(Expression2 table) {
		return table != null && !table.isSubquery();
	}

	/** Metadata errors don't stop a query whose FROM is not a source table. */
	protected boolean ignoresErrors(Expression2 table) {
		return table == null || table.isSubquery();
	}

	/** The number of values an IN criteria lists (1 for another criteria). */
	protected static int valueCount(Expression e) {
		return e instanceof ComparisonExpression && ((ComparisonExpression) e).right instanceof ListLiteral ? ((ListLiteral) ((ComparisonExpression) e).right).elements.size() : 1;
	}
}
