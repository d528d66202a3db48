package BelviLin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The statement stage: normalizes the statement, reads each SELECT's table through the stage below and evaluates the rest
 * of the SELECT on the rows; finds the rows an UPDATE or DELETE changes; hands the other statements down.
 */
public class QueryPipeline extends RequestPipeline {
	public QueryPipeline(Connection2 connector, RequestPipeline inner) {
		super(connector, inner);
	}

	private SubtreeReplacer replacer() {
		return (SubtreeReplacer) inner;
	}

	@Override
	public ResultCursor execute(ParsedStatement statement, Object[] parameters) throws ReportException2 {
		NormalizationStage.run(statement, connector); // rewrites in place; what it couldn't normalize stays as is
		Node n = statement.getStatement();
		if (n instanceof ConstantRow) {
			return select((ConstantRow) n);
		} else if (n instanceof UpdateStatement || n instanceof DeleteStatement) {
			return replacer().modify(statement, targets(n));
		}
		return inner.execute(statement, parameters);
	}

	MemoryCursor select(ConstantRow query) throws ReportException2 {
		if (!(query instanceof SelectStatementNode)) {
			throw ErrorFactory.create(0, ErrorCategory.SQL, "UNION, EXCEPT and INTERSECT are not supported.");
		}
		SelectStatementNode s = (SelectStatementNode) query;
		if (!s.getJoins().isEmpty()) {
			throw ErrorFactory.create(0, ErrorCategory.SQL, "Joins are not supported.");
		}
		Expression2 from = s.getFrom();
		MemoryCursor rows;
		if (from == null) {
			rows = new MemoryCursor(new String[0], new int[0], new ArrayList<>(List.<Object[]>of(new Object[0])));
		} else if (from.isSubquery()) {
			rows = select(from.getSubquery());
		} else if (replacer().views.getView(from.getName()) != null) {
			rows = select(ParsedStatement.parse(replacer().views.getView(from.getName())).getSelect());
		} else {
			SelectStatementNode pushed = pushed(s);
			// criteria the source can't take stay out of the request (SelectEvaluator evaluates all of WHERE again); IN lists go in chunks
			QueryPlan plan;
			try {
				plan = new QueryPlanner().plan(new PlannerContext(pushed, null, connector));
			} catch (Exception x) {
				throw ErrorUtils.wrap(x);
			}
			rows = null;
			for (SelectStatementNode q : plan.getQueries()) {
				q.columns = pushed.columns;
				MemoryCursor part = replacer().scan(new ParsedStatement(SqlFormatter.getInstance().format(q), q));
				if (rows == null) {
					rows = part;
				} else {
					rows.rows.addAll(part.rows);
				}
			}
		}
		return new SelectEvaluator(evalContext(), rows, this::select).evaluate(s);
	}

	/**
	 * The SELECT the operation gets: the columns the engine reads; OFFSET folded into LIMIT; without ORDER BY, LIMIT and
	 * grouping when the engine aggregates or removes duplicates (it evaluates all of that again on the rows).
	 */
	static SelectStatementNode pushed(SelectStatementNode s) {
		SelectStatementNode q = (SelectStatementNode) s.clone();
		Set<String> names = new LinkedHashSet<>();
		boolean all = false;
		for (ResolvedExpression item : s.getColumns()) {
			all |= item instanceof WildcardColumn;
			columns(item, names);
		}
		columns(s.getWhere(), names);
		columns(s.getHaving(), names);
		s.getGroupBy().forEach(e -> columns(e, names));
		s.getOrderBy().forEach(o -> columns(o.getExpression(), names));
		q.columns = new ExpressionList<>();
		if (all || names.isEmpty()) {
			q.columns.add(new WildcardColumn());
		} else {
			names.forEach(name -> q.columns.add(new ColumnPair(name)));
		}
		if (s.isDistinct() || s.isGrouped() || s.getHaving() != null || s.getColumns().stream().anyMatch(SelectEvaluator::hasAggregate)) {
			q.setGroupBy(null, null);
			q.distinct = false;
			q.orderBy = new ExpressionList<>();
			q.limit = null;
			q.offset = null;
		} else if (q.offset != null) {
			q.limit = s.getLimit() < 0 || s.getOffset() < 0 ? null : new Literal(LiteralType.NUMBER, String.valueOf(s.getLimit() + s.getOffset()));
			q.offset = null;
		}
		return q;
	}

	/** Names of the columns the expression reads. */
	private static void columns(Expression e, Set<String> names) {
		if (e instanceof WildcardColumn || e == null) {
			return;
		} else if (e instanceof ColumnPair) {
			names.add(((ColumnPair) e).getName());
		} else if (e instanceof AliasedExpression) {
			columns(((AliasedExpression) e).getExpression(), names);
		} else if (e instanceof FunctionCall) {
			((FunctionCall) e).getArguments().forEach(a -> columns(a, names));
		} else if (e instanceof ComparisonExpression) {
			columns(((ComparisonExpression) e).getLeft(), names);
			columns(((ComparisonExpression) e).getRight(), names);
		} else if (e instanceof CompositeExpression) {
			columns(((CompositeExpression) e).getLeft(), names);
			columns(((CompositeExpression) e).getRight(), names);
		} else if (e instanceof ListLiteral) {
			((ListLiteral) e).getElements().forEach(x -> columns(x, names));
		}
	}

	/** The key values of the rows an UPDATE or DELETE changes: taken from WHERE key = value, else selected with the WHERE. */
	private List<ResultRow> targets(Node n) throws ReportException2 {
		String[] keys = replacer().keys(n.getTableName());
		List<ResultRow> targets = new ArrayList<>();
		ResultRow direct = SubtreeReplacer.criteria(n.getWhere());
		if (keys.length == 1 && n.getWhere() instanceof ComparisonExpression && direct.indexOf(keys[0]) >= 0) {
			targets.add(direct);
			return targets;
		}
		SelectStatementNode s = new SelectStatementNode(null);
		s.setFrom((Expression2) n.getTable().clone());
		s.setWhere(Expression.copy(n.getWhere()));
		for (String key : keys) {
			s.columns.add(new ColumnPair(key));
		}
		MemoryCursor rows = select(s);
		for (Object[] row : rows.rows) {
			ResultRow target = new ResultRow();
			for (int i = 0; i < keys.length; i++) {
				target.put(keys[i], (String) MemoryCursor.convert(row[i], java.sql.Types.VARCHAR));
			}
			targets.add(target);
		}
		return targets;
	}
}
