// Stand-in for QuickBooks Online, for tests and the README start; not the real service
package qbo;

import java.math.BigDecimal;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Collectors;

/**
 * The QuickBooks Online query language, parsed and run on the stored entities:
 * {@code SELECT *|cols|COUNT(*) FROM Entity [WHERE f op v AND ...] [ORDERBY f [ASC|DESC], ...] [STARTPOSITION n] [MAXRESULTS m]},
 * op one of = != < > <= >= LIKE ('%' wildcard) IN (..); fields may be dotted (MetaData.LastUpdatedTime, CustomerRef).
 */
final class QboQuery {
	private static final Pattern TOKEN = Pattern.compile("\\s*('(?:\\\\.|[^'\\\\])*'|-?\\d+(?:\\.\\d+)?|[A-Za-z_][\\w.]*|!=|<=|>=|[=<>(),*])");
	private static final Pattern NUM = Pattern.compile("-?\\d+(\\.\\d+)?");
	private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

	String entity;
	boolean count;
	int start = 1;
	int max = 100;
	private final List<String> cols = new ArrayList<>();
	private final List<String[]> where = new ArrayList<>();
	private final List<String[]> order = new ArrayList<>();
	private final List<String> tokens = new ArrayList<>();
	private int at;

	static QboQuery parse(String sql) {
		QboQuery q = new QboQuery();
		Matcher m = TOKEN.matcher(sql);
		for (int p = 0; !sql.substring(p).isBlank(); p = m.end()) {
			if (!m.region(p, sql.length()).lookingAt()) throw error("Lexical error at: " + sql.substring(p).trim());
			q.tokens.add(m.group(1));
		}
		q.want("SELECT");
		if (q.take("COUNT")) {
			q.want("(");
			q.want("*");
			q.want(")");
			q.count = true;
		} else if (!q.take("*")) {
			do q.cols.add(q.name()); while (q.take(","));
		}
		q.want("FROM");
		q.entity = q.name();
		if (q.take("WHERE")) {
			do q.where.add(q.condition()); while (q.take("AND"));
		}
		if (q.take("ORDERBY")) {
			do q.order.add(new String[] {q.name(), q.take("DESC") ? "DESC" : q.take("ASC") ? "ASC" : "ASC"}); while (q.take(","));
		}
		if (q.take("STARTPOSITION")) q.start = Math.max(1, q.number());
		if (q.take("MAXRESULTS")) q.max = Math.min(1000, q.number());
		if (q.at < q.tokens.size()) throw error("Encountered \"" + q.tokens.get(q.at) + "\"");
		return q;
	}

	private static QboStandIn.Fault error(String detail) {
		return QboStandIn.invalid("4000", "Error parsing query", "QueryParserError: " + detail);
	}

	private String next() {
		if (at >= tokens.size()) throw error("Encountered \"<EOF>\"");
		return tokens.get(at++);
	}

	private boolean take(String word) {
		boolean found = at < tokens.size() && tokens.get(at).equalsIgnoreCase(word);
		at += found ? 1 : 0;
		return found;
	}

	private void want(String word) {
		if (!take(word)) throw error("Encountered \"" + (at < tokens.size() ? tokens.get(at) : "<EOF>") + "\", expected " + word);
	}

	private String name() {
		String n = next();
		if (!n.matches("[A-Za-z_][\\w.]*")) throw error("Encountered \"" + n + "\", expected a name");
		return n;
	}

	private int number() {
		String n = next();
		if (!n.matches("\\d{1,9}")) throw error("Encountered \"" + n + "\", expected a number");
		return Integer.parseInt(n);
	}

	private String[] condition() {
		String f = name(), op = next().toUpperCase();
		List<String> c = new ArrayList<>(List.of(f, op));
		if (op.equals("IN")) {
			want("(");
			do c.add(value()); while (take(","));
			want(")");
		} else if (List.of("=", "!=", "<", ">", "<=", ">=", "LIKE").contains(op)) {
			c.add(value());
		} else {
			throw error("Encountered \"" + op + "\" after " + f);
		}
		return c.toArray(new String[0]);
	}

	private String value() {
		String v = next();
		if (v.startsWith("'")) return v.substring(1, v.length() - 1).replaceAll("\\\\(.)", "$1");
		if (!NUM.matcher(v).matches() && !v.equalsIgnoreCase("true") && !v.equalsIgnoreCase("false")) throw error("Encountered \"" + v + "\", expected a value");
		return v;
	}

	/** Whether the WHERE clause names the field. */
	boolean filters(String field) {
		return where.stream().anyMatch(c -> c[0].equalsIgnoreCase(field));
	}

	/** The entities that match the WHERE clause, in ORDERBY order (paging is left to the caller). */
	List<Map<String, Object>> select(List<Map<String, Object>> all) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> e : all) {
			if (where.stream().allMatch(c -> test(e, c))) r.add(e);
		}
		Comparator<Map<String, Object>> sort = null;
		for (String[] o : order) {
			Comparator<Map<String, Object>> c = Comparator.comparing(e -> field(e, o[0]), Comparator.nullsFirst(QboQuery::compare));
			c = o[1].equals("DESC") ? c.reversed() : c;
			sort = sort == null ? c : sort.thenComparing(c);
		}
		if (sort != null) r.sort(sort);
		return r;
	}

	/** The entity as the SELECT list asks for it: whole, or Id and the named fields (sparse). */
	Map<String, Object> project(Map<String, Object> e) {
		if (cols.isEmpty()) return e;
		Map<String, Object> r = Data.map("domain", e.get("domain"), "sparse", "true", "Id", e.get("Id"));
		for (String c : cols) {
			e.forEach((k, v) -> {
				if (k.equalsIgnoreCase(c.split("\\.")[0])) r.put(k, v);
			});
		}
		return r;
	}

	private static boolean test(Map<String, Object> e, String[] c) {
		String v = field(e, c[0]);
		if (v == null) return false;
		if (c[1].equals("IN")) return Arrays.stream(c, 2, c.length).anyMatch(x -> compare(v, x) == 0);
		if (c[1].equals("LIKE")) {
			String rx = Arrays.stream(c[2].split("%", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
			return Pattern.compile(rx, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(v).matches();
		}
		int d = compare(v, c[2]);
		switch (c[1]) {
			case "=": return d == 0;
			case "!=": return d != 0;
			case "<": return d < 0;
			case ">": return d > 0;
			case "<=": return d <= 0;
			default: return d >= 0;
		}
	}

	/** The text of a (dotted) field, names matched without case; a reference gives its value. */
	static String field(Map<String, Object> e, String path) {
		Object v = e;
		for (String p : path.split("\\.")) {
			Object found = null;
			for (Map.Entry<?, ?> en : v instanceof Map ? ((Map<?, ?>) v).entrySet() : Set.<Map.Entry<?, ?>>of()) {
				if (((String) en.getKey()).equalsIgnoreCase(p)) found = en.getValue();
			}
			v = found;
		}
		v = v instanceof Map ? ((Map<?, ?>) v).get("value") : v;
		return v instanceof String ? (String) v : null;
	}

	/** Numbers as numbers, dates and times as instants (a date alone against its day), other text without case. */
	static int compare(String a, String b) {
		if (NUM.matcher(a).matches() && NUM.matcher(b).matches()) return new BigDecimal(a).compareTo(new BigDecimal(b));
		if (DATE.matcher(a).lookingAt() && DATE.matcher(b).lookingAt()) {
			if (a.length() == 10 || b.length() == 10) return a.substring(0, 10).compareTo(b.substring(0, 10));
			try {
				return Long.compare(QboStandIn.instant(a), QboStandIn.instant(b));
			} catch (RuntimeException e) {
				// not both times: compared as text
			}
		}
		return a.compareToIgnoreCase(b);
	}
}
