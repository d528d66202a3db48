package BelviLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Recursive-descent SQL parser over a Tokenizer; builds the statement tree. Errors are ReportException2 naming the position. */
public class ParserHelper {
	static final Set<String> RESERVED = Set.of("SELECT", "FROM", "WHERE", "GROUP", "ORDER", "BY", "HAVING", "LIMIT", "OFFSET", "UNION",
			"EXCEPT", "INTERSECT", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "NATURAL", "OUTER", "ON", "AND", "OR", "NOT", "AS",
			"SET", "VALUES", "INTO", "IS", "IN", "LIKE", "BETWEEN", "NULL", "TRUE", "FALSE", "ASC", "DESC", "DISTINCT", "ALL");
	private static final Map<String, ComparisonOperator> COMPARISONS = Map.of("=", ComparisonOperator.EQUAL, "<>", ComparisonOperator.NOT_EQUAL,
			"!=", ComparisonOperator.NOT_EQUAL, "<", ComparisonOperator.SMALLER, "<=", ComparisonOperator.SMALLER_EQUAL, ">",
			ComparisonOperator.BIGGER, ">=", ComparisonOperator.BIGGER_EQUAL);

	/** A column as written in ALTER TABLE ADD: name TYPE[(size)]. */
	static final class TypedColumn extends ColumnDefinition {
		final String typeName;
		final String size;
		final int type;

		TypedColumn(String typeName, String size, int type) {
			this.typeName = typeName;
			this.size = size;
			this.type = type;
		}

		@Override
		public int getType() {
			return type;
		}

		@Override
		public int getFlags() {
			return 0;
		}
	}

	static ParsedStatement parseStatement(Tokenizer p, String sql, DialectBase dialect) throws ReportException2 {
		Token first = p.peek();
		p.parameters.clear();
		Node n;
		try {
			n = statement(p, dialect);
		} catch (ReportException2 e) {
			throw e;
		} catch (Exception e) {
			throw p.error(e.getMessage() == null ? e.toString() : e.getMessage());
		}
		n.location = first.position;
		if (!(n instanceof CallStatement)) {
			n.parameters.addAll(p.parameters);
		}
		return new ParsedStatement(sql.substring(first.position - 1, p.peek().position - 1).trim(), n);
	}

	private static Node statement(Tokenizer p, DialectBase dialect) throws Exception {
		Token t = p.peek();
		if (t.is("SELECT") || t.is("(")) {
			return query(p);
		} else if (t.is("INSERT")) {
			return insert(p);
		} else if (t.is("UPDATE")) {
			return update(p);
		} else if (t.is("DELETE") || t.is("GETDELETED")) {
			Node n = p.next().is("DELETE") ? new DeleteStatement(null) : new GetDeletedStatement(null);
			p.accept("FROM");
			n.table = parseTableName(p);
			n.where = p.accept("WHERE") ? expr(p) : null;
			return n;
		} else if (t.is("EXEC") || t.is("EXECUTE") || t.is("CALL")) {
			return call(p);
		} else if (t.is("CHECKCACHE")) {
			return new CheckCacheStatement(p, null);
		} else if (t.is("CREATE")) {
			p.next();
			return new CreateDatabaseOrUserStatement(p);
		} else if (t.is("ALTER")) {
			return alter(p, dialect);
		} else if (t.is("SHOW")) {
			return show(p);
		} else if (t.is("SET")) {
			return set(p);
		} else if (t.is("USE")) {
			p.next();
			return new UseStatement(null, ident(p, false));
		}
		throw p.error("Unexpected " + t);
	}

	/** A name: a quoted name or a word that is not a keyword (any word when anyWord). */
	private static String ident(Tokenizer p, boolean anyWord) throws ReportException2 {
		Token t = p.peek();
		if (t.type == Token.QUOTED || t.type == Token.WORD && (anyWord || !RESERVED.contains(t.text.toUpperCase()))) {
			return p.next().text;
		}
		throw p.error("Expected a name but found " + t);
	}

	private static String alias(Tokenizer p) throws ReportException2 {
		if (p.accept("AS")) {
			return p.peek().type == Token.STRING ? p.next().text : ident(p, true);
		}
		Token t = p.peek();
		return t.type == Token.QUOTED || t.type == Token.WORD && !RESERVED.contains(t.text.toUpperCase()) ? p.next().text : null;
	}

	public static Expression2 parseTableName(Tokenizer p) throws ReportException2 {
		List<String> parts = new ArrayList<>();
		parts.add(ident(p, false));
		while (p.accept(".")) {
			parts.add(ident(p, true));
		}
		int n = parts.size();
		if (n > 3) {
			throw p.error("Too many parts in the name " + String.join(".", parts));
		}
		return Expression2.builder(n > 2 ? parts.get(0) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1)).build();
	}

	/** ( query ) */
	public static ConstantRow parseSubquery(Tokenizer p, QueryVisitor context) throws ReportException2 {
		p.expect("(");
		ConstantRow q = query(p);
		p.expect(")");
		q.nested = true;
		q.context = context;
		return q;
	}

	public static Expression parseExpression(Tokenizer p, Node owner) throws ReportException2 {
		return expr(p);
	}

	static ConstantRow query(Tokenizer p) throws ReportException2 {
		ConstantRow q = queryTerm(p);
		while (p.peek().is("UNION") || p.peek().is("EXCEPT") || p.peek().is("INTERSECT")) {
			Token op = p.next();
			BinaryExpression b = new BinaryExpression(q, op.position);
			b.setOperator(op.is("EXCEPT") ? SetOperator.EXCEPT : op.is("INTERSECT") ? SetOperator.INTERSECT
					: p.accept("ALL") ? SetOperator.UNION_ALL : SetOperator.UNION);
			b.setRight(queryTerm(p));
			q = b;
		}
		if (p.accept("ORDER")) {
			p.expect("BY");
			do {
				Expression e = expr(p);
				if (!p.accept("ASC") && p.accept("DESC")) {
					q.orderBy.add(new OrderItem(e, SortDirection.Desc));
				} else {
					q.orderBy.add(new OrderItem(e, SortDirection.Asc));
				}
			} while (p.accept(","));
		}
		if (p.accept("LIMIT")) {
			q.limit = primary(p);
			if (p.accept(",")) {
				q.offset = q.limit;
				q.limit = primary(p);
			}
		}
		if (p.accept("OFFSET")) {
			q.offset = primary(p);
		}
		return q;
	}

	private static ConstantRow queryTerm(Tokenizer p) throws ReportException2 {
		return p.peek().is("(") ? parseSubquery(p, null) : select(p);
	}

	private static SelectStatementNode select(Tokenizer p) throws ReportException2 {
		SelectStatementNode s = new SelectStatementNode(null);
		s.location = p.expect("SELECT").position;
		s.distinct = p.accept("DISTINCT");
		if (!s.distinct) {
			p.accept("ALL");
		}
		do {
			s.columns.add(selectItem(p));
		} while (p.accept(","));
		if (p.accept("FROM")) {
			s.table = tableRef(p);
			for (JoinType type = joinType(p); type != null; type = joinType(p)) {
				Expression2 target = tableRef(p);
				s.joins.add(new JoinClause(type, target, p.accept("ON") ? expr(p) : null));
			}
		}
		s.where = p.accept("WHERE") ? expr(p) : null;
		if (p.accept("GROUP")) {
			p.expect("BY");
			do {
				s.groupBy.add(expr(p));
			} while (p.accept(","));
		}
		s.having = p.accept("HAVING") ? expr(p) : null;
		return s;
	}

	private static ResolvedExpression selectItem(Tokenizer p) throws ReportException2 {
		Expression e = expr(p);
		ResolvedExpression r = e instanceof ResolvedExpression ? (ResolvedExpression) e : new AliasedExpression(null, e);
		String alias = e instanceof WildcardColumn ? null : alias(p);
		if (alias != null) {
			r.setAlias(alias);
		}
		return r;
	}

	private static JoinType joinType(Tokenizer p) throws ReportException2 {
		if (p.accept(",")) {
			return JoinType.COMMA;
		}
		JoinType type = null;
		for (JoinType k : new JoinType[] {JoinType.INNER, JoinType.LEFT, JoinType.RIGHT, JoinType.FULL, JoinType.CROSS, JoinType.NATURAL}) {
			if (p.accept(k.name())) {
				type = k;
				break;
			}
		}
		if (type == null && !p.peek().is("JOIN")) {
			return null;
		}
		p.accept("OUTER");
		p.expect("JOIN");
		return type == null ? JoinType.INNER : type;
	}

	private static Expression2 tableRef(Tokenizer p) throws ReportException2 {
		Expression2 t = p.peek().is("(") ? Expression2.builder(parseSubquery(p, null)).build() : parseTableName(p);
		t.alias = alias(p);
		return t;
	}

	static Expression expr(Tokenizer p) throws ReportException2 {
		Expression e = and(p);
		while (p.accept("OR")) {
			e = new CompositeExpression(CompositeOperator.Or, e, and(p));
		}
		return e;
	}

	private static Expression and(Tokenizer p) throws ReportException2 {
		Expression e = not(p);
		while (p.accept("AND")) {
			e = new CompositeExpression(CompositeOperator.And, e, not(p));
		}
		return e;
	}

	private static Expression not(Tokenizer p) throws ReportException2 {
		return p.accept("NOT") ? new CompositeExpression(CompositeOperator.Not, not(p), null) : predicate(p);
	}

	/** Comparisons, [NOT] LIKE, [NOT] IN (list|query), [NOT] BETWEEN a AND b (kept as two comparisons), IS [NOT] NULL. */
	private static Expression predicate(Tokenizer p) throws ReportException2 {
		Expression left = primary(p);
		Token t = p.peek();
		ComparisonOperator op = t.type == Token.SYMBOL ? COMPARISONS.get(t.text) : null;
		if (op != null) {
			p.next();
			return new ComparisonExpression(left, op, primary(p));
		}
		if (p.accept("IS")) {
			op = p.accept("NOT") ? ComparisonOperator.IS_NOT : ComparisonOperator.IS;
			p.expect("NULL");
			return new ComparisonExpression(left, op, new Literal(LiteralType.NULL, null));
		}
		boolean not = t.is("NOT") && (p.peek(1).is("LIKE") || p.peek(1).is("IN") || p.peek(1).is("BETWEEN")) && p.accept("NOT");
		Expression e;
		if (p.accept("LIKE")) {
			e = new ComparisonExpression(left, ComparisonOperator.LIKE, primary(p));
		} else if (p.accept("BETWEEN")) {
			Expression low = primary(p);
			p.expect("AND");
			e = new CompositeExpression(CompositeOperator.And, new ComparisonExpression(left, ComparisonOperator.BIGGER_EQUAL, low),
					new ComparisonExpression(Expression.copy(left), ComparisonOperator.SMALLER_EQUAL, primary(p)));
		} else if (p.peek().is("IN")) {
			p.next();
			op = not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN;
			if (p.peek(1).is("SELECT")) {
				return new ExpressionNode(left, parseSubquery(p, null), not, op);
			}
			p.expect("(");
			ExpressionList<Expression> list = new ExpressionList<>();
			do {
				list.add(expr(p));
			} while (p.accept(","));
			p.expect(")");
			return new ComparisonExpression(left, op, new ListLiteral(list));
		} else {
			return left;
		}
		return not ? new CompositeExpression(CompositeOperator.Not, e, null) : e;
	}

	private static Expression primary(Tokenizer p) throws ReportException2 {
		Token t = p.peek();
		Expression e;
		if (t.is("(")) {
			if (p.peek(1).is("SELECT")) {
				return new RowValueExpression(parseSubquery(p, null));
			}
			p.next();
			e = expr(p);
			p.expect(")");
			return e;
		} else if (t.type == Token.STRING || t.type == Token.NUMBER) {
			e = new Literal(t.type == Token.STRING ? LiteralType.STRING : LiteralType.NUMBER, t.text);
		} else if (t.is("-") && p.peek(1).type == Token.NUMBER) {
			p.next();
			t = p.peek();
			e = new Literal(LiteralType.NUMBER, "-" + t.text);
		} else if (t.type == Token.PARAMETER) {
			e = new ParameterRef(t.text);
			p.parameters.add((ParameterRef) e);
		} else if (t.is("NULL")) {
			e = new Literal(LiteralType.NULL, null);
		} else if (t.is("TRUE") || t.is("FALSE")) {
			e = new Literal(LiteralType.BOOLEAN, t.text.toUpperCase());
		} else if (t.is("*")) {
			e = new WildcardColumn();
		} else if (t.type == Token.WORD && p.peek(1).is("(")) {
			return function(p);
		} else {
			return column(p);
		}
		p.next();
		e.token = t;
		return e;
	}

	private static FunctionCall function(Tokenizer p) throws ReportException2 {
		Token name = p.next();
		p.expect("(");
		FunctionCall f = new FunctionCall(name.text, new ExpressionList<>());
		f.token = name;
		if (!p.accept(")")) {
			f.options = p.accept("DISTINCT") ? "DISTINCT" : p.accept("ALL") ? "ALL" : null;
			do {
				f.arguments.add(p.peek().is("SELECT") ? new RowValueExpression(query(p)) : expr(p));
			} while (p.accept(","));
			p.expect(")");
		}
		return f;
	}

	/** name, table.name, schema.table.name, catalog.schema.table.name, table.* */
	private static ColumnPair column(Tokenizer p) throws ReportException2 {
		Token first = p.peek();
		List<String> parts = new ArrayList<>();
		parts.add(ident(p, false));
		while (p.accept(".")) {
			if (p.accept("*")) {
				parts.add("*");
				break;
			}
			parts.add(ident(p, true));
		}
		int n = parts.size();
		if (n > 4) {
			throw p.error("Too many parts in the name " + String.join(".", parts));
		}
		Expression2 table = n == 1 ? null : Expression2.builder(n > 3 ? parts.get(0) : null, n > 2 ? parts.get(n - 3) : null, parts.get(n - 2)).build();
		ColumnPair c = parts.get(n - 1).equals("*") ? new WildcardColumn(table) : new ColumnPair(table, parts.get(n - 1), null, 0);
		c.token = first;
		return c;
	}

	private static InsertStatement insert(Tokenizer p) throws ReportException2 {
		p.expect("INSERT");
		p.expect("INTO");
		InsertStatement s = new InsertStatement(null);
		s.table = parseTableName(p);
		List<String> names = new ArrayList<>();
		if (p.accept("(")) {
			do {
				names.add(ident(p, false));
			} while (p.accept(","));
			p.expect(")");
		}
		if (p.peek().is("SELECT") || p.peek().is("(")) {
			s.query = query(p);
			s.query.nested = true;
			names.forEach(name -> s.columns.add(new ColumnPair(name)));
			return s;
		}
		p.expect("VALUES");
		p.expect("(");
		List<Expression> values = new ArrayList<>();
		do {
			values.add(expr(p));
		} while (p.accept(","));
		p.expect(")");
		if (values.size() != names.size()) {
			throw p.error("INSERT names " + names.size() + " columns but gives " + values.size() + " values");
		}
		for (int i = 0; i < names.size(); i++) {
			s.columns.add(new ColumnPair(names.get(i), values.get(i)));
		}
		return s;
	}

	private static UpdateStatement update(Tokenizer p) throws ReportException2 {
		p.expect("UPDATE");
		UpdateStatement s = new UpdateStatement(null);
		s.table = parseTableName(p);
		p.expect("SET");
		do {
			String name = ident(p, false);
			p.expect("=");
			s.columns.add(new ColumnPair(name, expr(p)));
		} while (p.accept(","));
		s.where = p.accept("WHERE") ? expr(p) : null;
		return s;
	}

	private static CallStatement call(Tokenizer p) throws ReportException2 {
		p.next();
		StringBuilder name = new StringBuilder(ident(p, false));
		while (p.accept(".")) {
			name.append('.').append(ident(p, true));
		}
		CallStatement c = new CallStatement(null, name.toString());
		boolean parens = p.accept("(");
		if (parens ? !p.peek().is(")") : !p.isAtEnd() && !p.peek().is(";")) {
			do {
				Token t = p.peek();
				String param = null;
				if ((t.type == Token.PARAMETER && !t.text.equals("?") || t.type == Token.WORD || t.type == Token.QUOTED) && p.peek(1).is("=")) {
					p.next();
					p.next();
					param = t.type == Token.PARAMETER ? t.text.substring(1) : t.text;
				}
				Expression value = primary(p);
				if (!(value instanceof Literal)) {
					throw p.error("Expected a value for the parameter " + (param == null ? c.arguments.size() + 1 : param));
				}
				if (param != null) {
					((Literal) value).name = param;
				}
				c.arguments.add((Literal) value);
			} while (p.accept(","));
		}
		if (parens) {
			p.expect(")");
		}
		return c;
	}

	private static Node alter(Tokenizer p, DialectBase dialect) throws ReportException2 {
		p.expect("ALTER");
		p.expect("TABLE");
		Expression2 table = parseTableName(p);
		p.expect("ADD");
		String constraint = p.accept("CONSTRAINT") ? ident(p, false) : null;
		Node n;
		if (p.accept("CHECK")) {
			p.expect("(");
			CheckViolation check = new CheckViolation(expr(p));
			check.name = constraint;
			p.expect(")");
			n = new AddConstraintStatement(table, check);
		} else if (p.accept("FOREIGN")) {
			p.expect("KEY");
			ExpressionList<ResolvedExpression> source = columnNames(p);
			p.expect("REFERENCES");
			n = new ForeignKeyDefinition(source, parseTableName(p), columnNames(p));
		} else if (constraint != null) {
			throw p.error("Expected CHECK or FOREIGN KEY but found " + p.peek());
		} else {
			ExpressionList<ColumnDefinition> columns = new ExpressionList<>();
			do {
				p.accept("ADD");
				p.accept("COLUMN");
				String name = ident(p, false);
				String type = ident(p, true);
				StringBuilder size = null;
				if (p.accept("(")) {
					size = new StringBuilder(p.next().text);
					while (p.accept(",")) {
						size.append(", ").append(p.next().text);
					}
					p.expect(")");
				}
				TypedColumn c = new TypedColumn(type, size == null ? null : size.toString(), dialect.getTypeCodes().getCode(type));
				c.setName(name);
				if (size != null && size.toString().matches("\\d+.*")) {
					c.setPrecision(Integer.parseInt(size.toString().replaceAll("\\D.*", "")));
				}
				columns.add(c);
			} while (p.accept(","));
			n = new AddColumnStatement(columns, false, false);
		}
		n.table = table;
		return n;
	}

	private static ExpressionList<ResolvedExpression> columnNames(Tokenizer p) throws ReportException2 {
		ExpressionList<ResolvedExpression> list = new ExpressionList<>();
		p.expect("(");
		do {
			list.add(new ColumnPair(ident(p, false)));
		} while (p.accept(","));
		p.expect(")");
		return list;
	}

	private static ShowStatement show(Tokenizer p) throws ReportException2 {
		p.expect("SHOW");
		String scope = p.accept("GLOBAL") ? "GLOBAL" : p.accept("SESSION") ? "SESSION" : null;
		StringBuilder what = new StringBuilder();
		while (p.peek().type == Token.WORD && !p.peek().is("FROM") && !p.peek().is("IN") && !p.peek().is("LIKE") && !p.peek().is("WHERE")) {
			what.append(what.length() > 0 ? " " : "").append(p.next().text);
		}
		if (what.length() == 0) {
			throw p.error("Expected what to show but found " + p.peek());
		}
		ShowStatement s = new ShowStatement(null, what.toString());
		s.scope = scope;
		if (p.accept("FROM") || p.accept("IN")) {
			s.from = ident(p, false);
		}
		if (p.accept("LIKE")) {
			if (p.peek().type != Token.STRING) {
				throw p.error("Expected a pattern but found " + p.peek());
			}
			s.like = p.next().text;
		} else if (p.accept("WHERE")) {
			s.where = expr(p);
		}
		return s;
	}

	private static SetStatement set(Tokenizer p) throws ReportException2 {
		p.expect("SET");
		SetStatement s = new SetStatement(null);
		do {
			String scope = p.accept("GLOBAL") ? "GLOBAL" : p.accept("SESSION") || p.accept("LOCAL") ? "SESSION" : null;
			Token t = p.peek();
			String name;
			if (t.type == Token.PARAMETER && t.text.startsWith("@")) {
				p.next();
				name = t.text.replaceFirst("^@@?", "");
				if (t.text.startsWith("@@") && (name.equalsIgnoreCase("GLOBAL") || name.equalsIgnoreCase("SESSION")) && p.accept(".")) {
					scope = name.toUpperCase();
					name = ident(p, true);
				} else if (!t.text.startsWith("@@")) {
					scope = "@";
				}
			} else {
				name = ident(p, true);
			}
			Expression value;
			if (name.equalsIgnoreCase("NAMES") && !p.peek().is("=")) {
				String charset = p.next().text;
				value = new Literal(LiteralType.STRING, p.accept("COLLATE") ? charset + "." + p.next().text : charset);
			} else {
				p.expect("=");
				value = expr(p);
			}
			s.scopes.add(scope);
			s.names.add(name);
			s.values.add(value);
		} while (p.accept(","));
		return s;
	}
}
