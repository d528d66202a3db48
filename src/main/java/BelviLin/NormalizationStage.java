package BelviLin;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The normalization stage the engine runs on each parsed statement before planning: date literals become date ranges,
 * then each selected rule whose predicate accepts the statement rewrites it in place. Rules are selected by DEFAULTS and by
 * NormalizationOptions (the driver's setting and the connection property), by rule id or by the option names in OPTIONS.
 * Rule failures (a query that can't be normalized, a contradiction found) come back in the list and leave the statement usable.
 */
public final class NormalizationStage {
	public static final Set<ColumnType> DEFAULTS = EnumSet.of(ColumnType.FormulaAlias, ColumnType.FixUniqueAlias, ColumnType.NormalizeSubquery, ColumnType.FullJoin,
			ColumnType.CountDistinct, ColumnType.EmptyGroupBy);
	private static final Map<String, ColumnType> OPTIONS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	static {
		for (ColumnType t : ColumnType.values()) {
			OPTIONS.put(t.name(), t);
		}
		OPTIONS.put("ReplaceOrLogicalOperatorWithInClause", ColumnType.CombineCriteria);
		OPTIONS.put("RemoveDistinctLimit", ColumnType.DistinctLimitNormalizer);
		OPTIONS.put("ReplaceDistinctWithGroupBy", ColumnType.DistinctToGroupBy);
	}

	private NormalizationStage() {
	}

	/** With the driver's NormalizationOptions. */
	public static List<Exception> run(ParsedStatement statement, Connection2 connection) throws ReportException2 {
		Object set = ConnectorSetup.settings.get(ConnectionProperty.NormalizationOptions);
		return run(statement, connection, set instanceof NormalizationOptionSet ? (NormalizationOptionSet) set : null);
	}

	public static List<Exception> run(ParsedStatement statement, Connection2 connection, NormalizationOptionSet options) throws ReportException2 {
		List<Exception> errors = new ArrayList<>();
		Node node = statement.getStatement();
		if (node == null) {
			return errors;
		}
		Set<ColumnType> on = EnumSet.copyOf(DEFAULTS);
		List<String> names = new ArrayList<>(options == null ? List.of() : options.names);
		String own = connection == null ? "" : connection.getProperty("NormalizationOptions");
		names.addAll(List.of(own.split("\\s*,\\s*")));
		names.stream().filter(OPTIONS::containsKey).forEach(n -> on.add(OPTIONS.get(n)));
		QueryContext context = new QueryContext(connection);
		context.select = node instanceof SelectStatementNode ? (SelectStatementNode) node : null;
		replaceDateLiterals(node, context);
		for (AbstractRuleVisitor rule : rules(connection, errors)) {
			if (on.contains(rule.getRuleType())) {
				rule.applyTo(node, context);
			}
		}
		return errors;
	}

	private static List<AbstractRuleVisitor> rules(Connection2 c, List<Exception> e) {
		ColumnContext m = c == null ? null : new CachingMetadataProvider(c);
		return List.of(new FormulaAliasVisitor(m, e), new UniqueAliasFixRule(m, e), new CombineCriteriaFilter(m, e), new MinimizeCriteriaVisitor(m, c, e), new PredicateCollector(m, e),
				new ContradictoryCriteriaCheck(m, e), new ComparisonQuantifierChecker(m, e), new CaseAwareFilter(m, c, e),
				new ImplicitJoinVisitor(ColumnType.ImplicitCrossJoin, m, e), new ImplicitJoinVisitor(ColumnType.ImplicitNaturalJoin, m, e),
				new ImplicitJoinVisitor(ColumnType.ImplicitCommaJoin, m, e), new ImplicitJoinVisitor(ColumnType.ImplicitInnerJoin, m, e),
				new NestedJoinRewriter(m, e), new DataSourceVisitor(m, e, ColumnType.DataSource),
				new Rewriter(ColumnType.NormalizeSubquery, new QueryNormalizer(null, e), m, e), new Rewriter(ColumnType.FullJoin, new FullJoinRewriter(null, e), m, e),
				new Rewriter(ColumnType.CountDistinct, new CountDistinctRewriter(null, e), m, e),
				new Rewriter(ColumnType.DistinctToGroupBy, new ExpressionSubstitutor(null, e), m, e),
				new Rewriter(ColumnType.DistinctConstant, new ParameterNormalizer(null, e), m, e), new DistinctLimitRewriter(m, e),
				new EmptyGroupByOperator(m, e), new ConstantColumnFilter(m, e), new AppendNestedQueryTableNameVisitor(m, e),
				new Rewriter(ColumnType.AliasColumns, new AliasColumnsVisitor(null, e), m, e),
				new Rewriter(ColumnType.GroupByAlias, new ClauseRewriter(null, e, SqlClause.GROUPBY), m, e),
				new Rewriter(ColumnType.OrderByAlias, new ClauseRewriter(null, e, SqlClause.ORDERBY), m, e),
				new Rewriter(ColumnType.HavingAlias, new ClauseRewriter(null, e, SqlClause.HAVING), m, e),
				new Rewriter(ColumnType.TruncateLongAlias, new LongStringTruncator(null, e), m, e),
				new RewriteVisitor(ColumnType.ExpressionRules, c, m, e, List.of(new OctetLengthRewriter())));
	}

	/** A rewriter run as a rule on queries. */
	private static final class Rewriter extends AbstractRuleVisitor {
		private final BaseRewriter rewriter;

		Rewriter(ColumnType type, BaseRewriter rewriter, ColumnContext columns, List<Exception> errors) {
			super(type, columns, errors);
			this.rewriter = rewriter;
		}

		@Override
		protected boolean accepts(Node node) {
			return isQuery(node);
		}

		@Override
		public void visit(Node node, Context context) {
			rewriter.run(node, columnContext, context);
		}
	}

	/** col op L_NAME(n) becomes a comparison with the literal's date range: = is start <= col < end. */
	static void replaceDateLiterals(Node node, QueryContext context) throws ReportException2 {
		if (node instanceof BinaryExpression) {
			replaceDateLiterals(((BinaryExpression) node).getLeft(), context);
			replaceDateLiterals(((BinaryExpression) node).getRight(), context);
			return;
		}
		if (node.table != null && node.table.isSubquery()) {
			replaceDateLiterals(node.table.getSubquery(), context);
		}
		ReportException2[] failed = new ReportException2[1];
		node.where = JoinBuilder.replace(node.where, null, new Combiner() {
			public boolean matches(Expression e, Expression parent) {
				return e instanceof ComparisonExpression && ((ComparisonExpression) e).right instanceof FunctionCall
						&& StringUtils.startsWithIgnoreCase(((FunctionCall) ((ComparisonExpression) e).right).getName(), "L_");
			}

			public Expression combine(Expression e, Expression parent) {
				ComparisonExpression c = (ComparisonExpression) e;
				try {
					DateLiteral literal = DateLiteralRegistry.findLiteral((FunctionCall) c.right, context);
					return literal == null ? e : range(c.left, c.operator, literal.range(LocalDateTime.now()));
				} catch (Exception x) {
					failed[0] = x instanceof ReportException2 ? (ReportException2) x : ErrorUtils.wrap(x);
					return e;
				}
			}
		});
		if (failed[0] != null) {
			throw failed[0];
		}
	}

	private static Expression range(Expression column, ComparisonOperator op, LocalDateTime[] r) {
		Literal start = new Literal(LiteralType.STRING, DateLiteral.format(r[0])), end = new Literal(LiteralType.STRING, DateLiteral.format(r[1]));
		switch (op) {
			case BIGGER: return new ComparisonExpression(column, ComparisonOperator.BIGGER_EQUAL, end);
			case BIGGER_EQUAL: return new ComparisonExpression(column, ComparisonOperator.BIGGER_EQUAL, start);
			case SMALLER: return new ComparisonExpression(column, ComparisonOperator.SMALLER, start);
			case SMALLER_EQUAL: return new ComparisonExpression(column, ComparisonOperator.SMALLER, end);
			case NOT_EQUAL: return new CompositeExpression(CompositeOperator.Or, new ComparisonExpression(column, ComparisonOperator.SMALLER, start),
					new ComparisonExpression(column, ComparisonOperator.BIGGER_EQUAL, end));
			default: return new CompositeExpression(CompositeOperator.And, new ComparisonExpression(column, ComparisonOperator.BIGGER_EQUAL, start),
					new ComparisonExpression(column, ComparisonOperator.SMALLER, end));
		}
	}
}
