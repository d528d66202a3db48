package BelviLin;

import java.util.ArrayList;
import java.util.Arrays;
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
		if (query instanceof BinaryExpression) {
			return union((BinaryExpression) query);
		}
		SelectStatementNode s = (SelectStatementNode) query;
		QueryScanner scan = new QueryScanner(); // what the engine evaluates itself: joins (each table read alone), grouping; no windows
		scan.visitTree(s);
		if (scan.isWindowFound()) {
			throw ErrorFactory.create(0, ErrorCategory.SQL, "Window functions are not supported.");
		}
		MemoryCursor rows = table(s.getJoins().isEmpty() ? s : null, s.getFrom(), scan);
		if (rows.names.length == 1 && rows.names[0] == null) { // the source counted
			rows.names[0] = s.getColumns().get(0).hasAlias() ? s.getColumns().get(0).getAlias() : SqlFormatter.getInstance().format(s.getColumns().get(0).getExpression());
			return rows;
		}
		for (JoinClause j : s.getJoins()) {
			rows = join(rows, table(null, j.getTarget(), scan), j);
		}
		return new SelectEvaluator(evalContext(), rows, this::select).evaluate(s);
	}

	/** The rows of a FROM or JOIN table, qualified by its alias; s is the query to push, null to read the whole table (a side of a join). */
	private MemoryCursor table(SelectStatementNode s, Expression2 from, QueryScanner scan) throws ReportException2 {
		if (from == null) {
			return new MemoryCursor(new String[0], new int[0], new ArrayList<>(List.<Object[]>of(new Object[0])));
		} else if (from.isSubquery()) {
			return select(from.getSubquery()).qualify(from.getReferenceName());
		} else if (replacer().views.getView(from.getName()) != null) {
			return select(ParsedStatement.parse(replacer().views.getView(from.getName())).getSelect()).qualify(from.getReferenceName());
		}
		if (s == null) {
			s = new SelectStatementNode(null);
			s.setFrom((Expression2) from.clone());
			s.columns.add(new WildcardColumn());
		}
		SelectStatementNode pushed = pushed(s, scan.isGroupByFound());
		ParsedStatement statement = new ParsedStatement(SqlFormatter.getInstance().format(pushed), pushed);
		QueryPlan plan = from.getName().toLowerCase().startsWith("sys_") ? new QueryPlan(pushed) : plan(s, pushed, statement);
		if (plan.isCountPushed()) {
			SelectStatementNode q = plan.getQueries().get(0);
			ResultRow[] r = replacer().run("ONLINESEARCH", SubtreeReplacer.criteria(q.getWhere()), new ParsedStatement(SqlFormatter.getInstance().format(q), q));
			Object n = r.length == 0 || r[0].indexOf("count") < 0 ? 0 : MemoryCursor.convert(r[0].get("count"), java.sql.Types.INTEGER);
			return new MemoryCursor(new String[] {null}, new int[] {java.sql.Types.INTEGER}, new ArrayList<>(List.<Object[]>of(new Object[] {n})));
		}
		MemoryCursor rows = null;
		for (SelectStatementNode q : plan.getQueries()) {
			q.columns = pushed.columns;
			MemoryCursor part = replacer().scan(new ParsedStatement(SqlFormatter.getInstance().format(q), q));
			if (rows == null) {
				rows = part;
			} else {
				rows.rows.addAll(part.rows);
			}
		}
		if (rows == null) {
			rows = replacer().scan(statement);
		}
		return rows.qualify(from.getReferenceName());
	}

	/**
	 * The plan of the planner the QueryEvaluation setting names: criteria the source can't take stay out of the request
	 * (SelectEvaluator evaluates all of WHERE again); IN lists go in chunks; a COUNT it pushes comes back as one row.
	 */
	private QueryPlan plan(SelectStatementNode s, SelectStatementNode pushed, ParsedStatement statement) throws ReportException2 {
		try {
			Object type = ConnectorSetup.settings.get(ConnectionProperty.QueryEvaluation);
			QueryPlanner planner = type instanceof Class ? (QueryPlanner) ((Class<?>) type).getDeclaredConstructor().newInstance() : new QueryPlanner();
			SelectStatementNode asked = (SelectStatementNode) pushed.clone();
			asked.columns = s.columns;
			return planner.plan(new PlannerContext(asked, replacer().context(statement), connector));
		} catch (Exception x) {
			throw ErrorUtils.wrap(x);
		}
	}

	/** INNER, LEFT, RIGHT, FULL or CROSS join of the rows with the table's, on the join's condition. */
	private MemoryCursor join(MemoryCursor left, MemoryCursor right, JoinClause j) throws ReportException2 {
		int n = left.names.length, m = right.names.length;
		MemoryCursor out = new MemoryCursor(concat(left.names, right.names, String[]::new), java.util.stream.IntStream.concat(Arrays.stream(left.types),
				Arrays.stream(right.types)).toArray(), new ArrayList<>());
		out.tables = concat(left.tables, right.tables, String[]::new);
		SelectEvaluator on = new SelectEvaluator(evalContext(), out, this::select);
		boolean keepLeft = j.getType() == JoinType.LEFT || j.getType() == JoinType.FULL, keepRight = j.getType() == JoinType.RIGHT || j.getType() == JoinType.FULL;
		boolean[] matched = new boolean[right.rows.size()];
		for (Object[] l : left.rows) {
			boolean any = false;
			for (int k = 0; k < right.rows.size(); k++) {
				Object[] row = concat(l, right.rows.get(k), Object[]::new);
				if (j.getCondition() == null || Boolean.TRUE.equals(on.eval(j.getCondition(), List.<Object[]>of(row), false))) {
					out.rows.add(row);
					any = matched[k] = true;
				}
			}
			if (!any && keepLeft) {
				out.rows.add(Arrays.copyOf(l, n + m));
			}
		}
		for (int k = 0; k < matched.length; k++) {
			if (!matched[k] && keepRight) {
				out.rows.add(concat(new Object[n], right.rows.get(k), Object[]::new));
			}
		}
		return out;
	}

	private static <T> T[] concat(T[] a, T[] b, java.util.function.IntFunction<T[]> array) {
		T[] c = array.apply(a.length + b.length);
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/** UNION [ALL] of two queries (as many columns each), then the ORDER BY and LIMIT of the whole. */
	private MemoryCursor union(BinaryExpression b) throws ReportException2 {
		if (b.getOperator() != SetOperator.UNION && b.getOperator() != SetOperator.UNION_ALL) {
			throw ErrorFactory.create(0, ErrorCategory.SQL, "{0} is not supported.", b.getOperator().sql);
		}
		MemoryCursor l = select(b.getLeft()), r = select(b.getRight());
		if (l.names.length != r.names.length) {
			throw ErrorFactory.create(0, ErrorCategory.SQL, "The queries of a UNION must have as many columns each.");
		}
		l.tables = null;
		l.rows.addAll(r.rows);
		SelectStatementNode all = new SelectStatementNode(null);
		all.columns.add(new WildcardColumn());
		all.distinct = b.getOperator() == SetOperator.UNION;
		all.orderBy = b.getOrderBy();
		all.limit = b.getLimitExpression();
		all.offset = b.getOffsetExpression();
		return new SelectEvaluator(evalContext(), l, this::select).evaluate(all);
	}

	/**
	 * The SELECT the operation gets: the columns the engine reads; OFFSET folded into LIMIT; without ORDER BY, LIMIT and
	 * grouping when the engine aggregates or removes duplicates (it evaluates all of that again on the rows).
	 */
	static SelectStatementNode pushed(SelectStatementNode s, boolean grouped) {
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
		if (s.isDistinct() || grouped || s.getHaving() != null || s.getColumns().stream().anyMatch(SelectEvaluator::hasAggregate)) {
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
