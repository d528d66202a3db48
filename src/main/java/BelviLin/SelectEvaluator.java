package BelviLin;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Evaluates a SELECT over the rows of its table after they come back: WHERE, GROUP BY with the aggregates (COUNT, SUM, AVG,
 * MIN, MAX), HAVING, the select list with the built-in functions, DISTINCT, ORDER BY, OFFSET and LIMIT.
 */
public class SelectEvaluator {
	static final Set<String> AGGREGATES = Set.of("COUNT", "SUM", "AVG", "MIN", "MAX", "COUNT_DISTINCT", "VAR", "VARP", "STDEV", "STDEVP");

	/** Runs an uncorrelated subquery (IN (SELECT ...), (SELECT ...)). */
	public interface Subqueries {
		MemoryCursor run(ConstantRow query) throws ReportException2;
	}

	private final EvalContext context;
	private final MemoryCursor source;
	private final Subqueries subqueries;

	/** A column of the source by position (one of those * stands for). */
	private static final class Position extends ColumnPair {
		final int at;

		Position(String name, int at) {
			super(name);
			this.at = at;
		}
	}

	private int column(ColumnPair c) {
		return c instanceof Position ? ((Position) c).at : source.find(c);
	}

	public SelectEvaluator(EvalContext context, MemoryCursor source, Subqueries subqueries) {
		this.context = context;
		this.source = source;
		this.subqueries = subqueries;
	}

	public MemoryCursor evaluate(SelectStatementNode s) throws ReportException2 {
		List<List<Object[]>> groups = new ArrayList<>();
		boolean grouped = s.isGrouped() || s.getHaving() != null || s.getColumns().stream().anyMatch(SelectEvaluator::hasAggregate);
		Map<List<Object>, List<Object[]>> byKey = new LinkedHashMap<>();
		for (Object[] row : source.rows) {
			if (s.getWhere() == null || Boolean.TRUE.equals(eval(s.getWhere(), List.<Object[]>of(row), true))) {
				if (!grouped) {
					groups.add(List.<Object[]>of(row));
					continue;
				}
				List<Object> key = new ArrayList<>();
				for (Expression e : s.getGroupBy()) {
					key.add(normalize(eval(e, List.<Object[]>of(row), false)));
				}
				byKey.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
			}
		}
		if (grouped) {
			groups.addAll(byKey.values());
			if (groups.isEmpty() && !s.isGrouped()) {
				groups.add(new ArrayList<>());
			}
		}
		List<String> names = new ArrayList<>();
		List<Expression> items = new ArrayList<>();
		for (ResolvedExpression item : s.getColumns()) {
			if (item instanceof WildcardColumn) {
				for (int i = 0; i < source.names.length; i++) {
					if (((ColumnPair) item).isQualified() && source.tables != null && !((ColumnPair) item).getTable().getName().equalsIgnoreCase(source.tables[i])) {
						continue;
					}
					names.add(source.names[i]);
					items.add(new Position(source.names[i], i));
				}
			} else {
				names.add(item.hasAlias() ? item.getAlias() : item instanceof ColumnPair ? item.getName() : SqlFormatter.getInstance().format(item.getExpression()));
				items.add(item.getExpression());
			}
		}
		List<Object[]> out = new ArrayList<>();
		List<Object[]> keys = new ArrayList<>();
		Set<List<Object>> seen = new LinkedHashSet<>();
		for (List<Object[]> g : groups) {
			if (s.getHaving() != null && !Boolean.TRUE.equals(eval(s.getHaving(), g, false))) {
				continue;
			}
			Object[] row = new Object[items.size()];
			for (int i = 0; i < row.length; i++) {
				row[i] = eval(items.get(i), g, false);
			}
			if (s.isDistinct() && !seen.add(Arrays.asList(row))) {
				continue;
			}
			Object[] key = new Object[s.getOrderBy().size()];
			for (int i = 0; i < key.length; i++) {
				Expression e = s.getOrderBy().get(i).getExpression();
				int at = e instanceof Literal && ((Literal) e).getType() == LiteralType.NUMBER ? Integer.parseInt(((Literal) e).value) - 1
						: e instanceof ColumnPair && !((ColumnPair) e).isQualified() ? indexOf(names, ((ColumnPair) e).getName()) : -1;
				key[i] = at >= 0 && at < row.length ? row[at] : eval(e, g, false);
			}
			out.add(row);
			keys.add(key);
		}
		Integer[] order = new Integer[out.size()];
		Arrays.setAll(order, i -> i);
		Arrays.sort(order, (a, b) -> {
			for (int i = 0; i < s.getOrderBy().size(); i++) {
				Object x = keys.get(a)[i], y = keys.get(b)[i];
				int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : compare(x, y);
				if (c != 0) {
					return s.getOrderBy().get(i).isAscending() ? c : -c;
				}
			}
			return 0;
		});
		List<Object[]> result = new ArrayList<>();
		int offset = Math.max(0, toInt(s.getOffsetExpression(), 0)), limit = toInt(s.getLimitExpression(), -1);
		for (int i = offset; i < order.length && (limit < 0 || result.size() < limit); i++) {
			result.add(out.get(order[i]));
		}
		int[] types = new int[items.size()];
		for (int i = 0; i < types.length; i++) {
			Expression e = items.get(i);
			int at = e instanceof ColumnPair ? column((ColumnPair) e) : -1;
			types[i] = at >= 0 ? source.types[at] : typeOf(result, i, e);
		}
		return new MemoryCursor(names.toArray(new String[0]), types, result);
	}

	private int toInt(Expression e, int none) throws ReportException2 {
		Object v = e == null ? null : eval(e, List.of(), false);
		return v == null ? none : ((Number) MemoryCursor.convert(v, Types.INTEGER)).intValue();
	}

	static boolean hasAggregate(Expression e) {
		if (e instanceof AliasedExpression) {
			return hasAggregate(((AliasedExpression) e).getExpression());
		} else if (e instanceof FunctionCall) {
			FunctionCall f = (FunctionCall) e;
			return AGGREGATES.contains(f.getName().toUpperCase()) || f.getArguments().stream().anyMatch(SelectEvaluator::hasAggregate);
		} else if (e instanceof ComparisonExpression) {
			return hasAggregate(((ComparisonExpression) e).getLeft()) || hasAggregate(((ComparisonExpression) e).getRight());
		} else if (e instanceof CompositeExpression) {
			return hasAggregate(((CompositeExpression) e).getLeft()) || hasAggregate(((CompositeExpression) e).getRight());
		}
		return false;
	}

	private static int indexOf(List<String> names, String name) {
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i).equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/** Type of a computed column from its values; a function's own type when they are all NULL. */
	private static int typeOf(List<Object[]> rows, int i, Expression e) {
		for (Object[] row : rows) {
			Object v = row[i];
			if (v != null) {
				return v instanceof Integer || v instanceof Short ? Types.INTEGER : v instanceof Long ? Types.BIGINT : v instanceof Double || v instanceof Float
						? Types.DOUBLE : v instanceof BigDecimal ? Types.DECIMAL : v instanceof Boolean ? Types.BOOLEAN : v instanceof java.sql.Date ? Types.DATE
						: v instanceof java.util.Date ? Types.TIMESTAMP : v instanceof byte[] ? Types.VARBINARY : Types.VARCHAR;
			}
		}
		BuiltinFunction f = e instanceof FunctionCall ? FunctionRegistry.get(((FunctionCall) e).getName()) : null;
		return f != null ? f.getType() : Types.VARCHAR;
	}

	/** The value of an expression over a group of rows (one row when not grouped); column values come from its first row. */
	Object eval(Expression e, List<Object[]> group, boolean where) throws ReportException2 {
		if (e instanceof AliasedExpression) {
			return eval(((AliasedExpression) e).getExpression(), group, where);
		} else if (e instanceof ParameterRef && ((Literal) e).getType() == LiteralType.PARAMETER) {
			throw ErrorFactory.create(0, ErrorCategory.SQL, "No value was given for the parameter {0}.", ((ParameterRef) e).marker);
		} else if (e instanceof Literal) {
			return literal((Literal) e);
		} else if (e instanceof ColumnPair) {
			int i = column((ColumnPair) e);
			if (i < 0) {
				throw ErrorFactory.create(0, ErrorCategory.SQL, "Unknown column: {0}.", ((ColumnPair) e).getName());
			}
			return group.isEmpty() ? null : group.get(0)[i];
		} else if (e instanceof FunctionCall) {
			return call((FunctionCall) e, group);
		} else if (e instanceof CompositeExpression) {
			CompositeExpression c = (CompositeExpression) e;
			Object l = eval(c.getLeft(), group, where);
			if (c.getOperator() == CompositeOperator.Not) {
				return l == null ? null : !(Boolean) l;
			}
			boolean and = c.getOperator() == CompositeOperator.And;
			if (Boolean.valueOf(!and).equals(l)) {
				return !and;
			}
			Object r = eval(c.getRight(), group, where);
			return Boolean.valueOf(!and).equals(r) ? !and : l == null || r == null ? null : and;
		} else if (e instanceof ComparisonExpression) {
			return compare((ComparisonExpression) e, group, where);
		} else if (e instanceof RowValueExpression) {
			MemoryCursor rows = subqueries.run(((RowValueExpression) e).query);
			return rows.rows.isEmpty() ? null : rows.rows.get(0)[0];
		}
		throw ErrorFactory.create(0, ErrorCategory.SQL, "The expression {0} is not supported here.", e);
	}

	private static Object literal(Literal l) {
		String v = l.value;
		switch (l.getType()) {
		case NUMBER:
			BigDecimal d = new BigDecimal(v);
			if (v.matches("-?\\d+")) {
				int bits = d.toBigInteger().bitLength();
				return bits < 32 ? (Object) d.intValue() : bits < 64 ? (Object) d.longValue() : d;
			}
			return d.doubleValue();
		case BOOLEAN:
			return Boolean.valueOf(v);
		case NULL:
			return null;
		default:
			return v;
		}
	}

	/** The value of a constant expression (INSERT and UPDATE values, EXEC parameters). */
	static Object constant(Expression e, EvalContext context) throws ReportException2 {
		return new SelectEvaluator(context, new MemoryCursor(new String[0], new int[0], new ArrayList<>()), null).eval(e, List.of(), false);
	}

	private Object call(FunctionCall f, List<Object[]> group) throws ReportException2 {
		String name = f.getName().toUpperCase();
		List<Expression> args = f.getArguments();
		if (AGGREGATES.contains(name)) {
			if (args.size() != 1) {
				throw ErrorFactory.create(0, ErrorCategory.SQL, "The function {0} takes 1 argument.", name);
			}
			List<Object> values = new ArrayList<>();
			for (Object[] row : group) {
				Object v = args.get(0) instanceof WildcardColumn ? 1 : eval(args.get(0), List.<Object[]>of(row), false);
				if (v != null) {
					values.add(v);
				}
			}
			if ("DISTINCT".equals(f.getOptions()) || name.equals("COUNT_DISTINCT")) {
				values = new ArrayList<>(new LinkedHashSet<>(values));
			}
			if (name.startsWith("COUNT")) {
				return values.size();
			}
			NumericFunctionBase variance = NumericFunctionBase.create(name);
			if (variance != null) {
				CalcRowSet calc = new CalcRowSet();
				for (Object v : values) {
					try {
						variance.add(calc, 0, v);
					} catch (Exception x) {
						throw ErrorFactory.create(0, ErrorCategory.SQL, "{0}: {1}", name, StringUtils.getMessage(x));
					}
				}
				return variance.result(calc, 0);
			} else if (values.isEmpty()) {
				return null;
			} else if (name.equals("MIN") || name.equals("MAX")) {
				Comparator<Object> c = SelectEvaluator::compare;
				return name.equals("MIN") ? values.stream().min(c).get() : values.stream().max(c).get();
			}
			BigDecimal sum = BigDecimal.ZERO;
			for (Object v : values) {
				sum = sum.add(new BigDecimal(v.toString().trim()));
			}
			return name.equals("SUM") ? (Object) sum.doubleValue() : (Object) (sum.doubleValue() / values.size());
		}
		BuiltinFunction function = FunctionRegistry.get(name);
		if (function == null) {
			throw ErrorFactory.create(0, ErrorCategory.SQL, "Unknown function: {0}.", f.getName());
		}
		Object[] values = new Object[args.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = eval(args.get(i), group, false);
		}
		try {
			return function.evaluate(context, values);
		} catch (ReportException2 x) {
			throw x;
		} catch (Exception x) {
			throw ErrorFactory.create(0, ErrorCategory.SQL, "{0}: {1}", name, StringUtils.getMessage(x));
		}
	}

	/** A comparison; in WHERE, one on a column the table only takes as an input (a pseudo column, a report's parameter) holds. */
	private Object compare(ComparisonExpression c, List<Object[]> group, boolean where) throws ReportException2 {
		if (where && (isInput(c.getLeft()) || isInput(c.getRight()))) {
			return true;
		}
		Object l = eval(c.getLeft(), group, false);
		switch (c.getOperator()) {
		case IS:
			return l == null;
		case IS_NOT:
			return l != null;
		case IN:
		case NOT_IN:
			if (l == null) {
				return null;
			}
			List<Object> list = new ArrayList<>();
			if (c.getRight() instanceof ListLiteral) {
				for (Expression x : ((ListLiteral) c.getRight()).getElements()) {
					list.add(eval(x, group, false));
				}
			} else {
				subqueries.run(((RowValueExpression) c.getRight()).query).rows.forEach(r -> list.add(r[0]));
			}
			boolean in = list.stream().anyMatch(x -> x != null && compare(l, x) == 0);
			return c.getOperator() == ComparisonOperator.IN == in;
		default:
		}
		Object r = eval(c.getRight(), group, false);
		if (l == null || r == null) {
			return null;
		}
		switch (c.getOperator()) {
		case LIKE:
			String regex = "\\Q" + r.toString().replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q") + "\\E";
			return Pattern.compile(regex, context.isCaseSensitive() ? Pattern.DOTALL : Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
					.matcher(l.toString()).matches();
		case EQUAL:
			return compare(l, r) == 0;
		case NOT_EQUAL:
			return compare(l, r) != 0;
		case BIGGER:
			return compare(l, r) > 0;
		case BIGGER_EQUAL:
			return compare(l, r) >= 0;
		case SMALLER:
			return compare(l, r) < 0;
		case SMALLER_EQUAL:
			return compare(l, r) <= 0;
		default:
			throw ErrorFactory.create(0, ErrorCategory.SQL, "The operator {0} is not supported here.", c.getOperatorName());
		}
	}

	private boolean isInput(Expression e) {
		return e instanceof ColumnPair && source.isInput(((ColumnPair) e).getName());
	}

	/** Grouping key of a value: numbers by value, text without case. */
	private static Object normalize(Object v) {
		return v instanceof Number ? new BigDecimal(v.toString()).stripTrailingZeros() : v instanceof String ? ((String) v).toLowerCase() : v;
	}

	/** Compares two values, converting one to the other's kind (number, date, boolean); text without case. */
	static int compare(Object a, Object b) {
		try {
			if (a instanceof Number || b instanceof Number) {
				return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim()));
			} else if (a instanceof java.util.Date || b instanceof java.util.Date) {
				return ((java.util.Date) MemoryCursor.convert(a, Types.TIMESTAMP)).compareTo((java.util.Date) MemoryCursor.convert(b, Types.TIMESTAMP));
			} else if (a instanceof Boolean || b instanceof Boolean) {
				return ((Boolean) MemoryCursor.convert(a, Types.BOOLEAN)).compareTo((Boolean) MemoryCursor.convert(b, Types.BOOLEAN));
			}
		} catch (RuntimeException e) {
			// not of the same kind: compare as text
		}
		return a.toString().compareToIgnoreCase(b.toString());
	}
}
