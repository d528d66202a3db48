package BelviLin;

import java.util.List;
import java.util.function.Function;

/** Prints statements and expressions as SQL text that parses back to the same tree (also ExpressionPrinter). */
public class SqlFormatter {
	private static final SqlFormatter INSTANCE = new SqlFormatter();

	public static SqlFormatter getInstance() {
		return INSTANCE;
	}

	public String format(Expression e) {
		return expr(e, 0);
	}

	public String print(Expression e) {
		return format(e);
	}

	public String format(Expression2 table) {
		String name = table.subquery != null ? "(" + format(table.subquery) + ")"
				: (table.catalog != null ? name(table.catalog) + "." : "") + (table.schema != null ? name(table.schema) + "." : "") + name(table.name);
		return table.alias != null ? name + " AS " + name(table.alias) : name;
	}

	/** A name as is, or in [brackets] when it is not a plain word or is a keyword. */
	public String name(String s) {
		return s.matches("[A-Za-z_][A-Za-z0-9_$#]*") && !ParserHelper.RESERVED.contains(s.toUpperCase()) ? s : "[" + s.replace("]", "]]") + "]";
	}

	private static String quote(String s) {
		return "'" + s.replace("'", "''") + "'";
	}

	private static <T> String list(List<T> items, Function<T, String> f) {
		StringBuilder b = new StringBuilder();
		for (T item : items) {
			b.append(b.length() > 0 ? ", " : "").append(f.apply(item));
		}
		return b.toString();
	}

	/** Precedence: 1 OR, 2 AND, 3 NOT, 4 comparison, 5 operand; a part below the level it stands at gets parentheses. */
	private String expr(Expression e, int level) {
		int own;
		String s;
		if (e instanceof CompositeExpression) {
			CompositeExpression c = (CompositeExpression) e;
			own = c.operator == CompositeOperator.Or ? 1 : c.operator == CompositeOperator.And ? 2 : 3;
			s = c.operator == CompositeOperator.Not ? "NOT " + expr(c.left, 3)
					: expr(c.left, own) + (own == 1 ? " OR " : " AND ") + expr(c.right, own + 1);
		} else if (e instanceof ComparisonExpression) {
			ComparisonExpression c = (ComparisonExpression) e;
			own = 4;
			s = expr(c.left, 5) + " " + c.getOperatorName() + " " + expr(c.right, 5);
		} else {
			own = 5;
			s = operand(e);
		}
		return own < level ? "(" + s + ")" : s;
	}

	private String operand(Expression e) {
		if (e instanceof ParameterRef) {
			return ((ParameterRef) e).marker;
		} else if (e instanceof Literal) {
			Literal l = (Literal) e;
			return l.type == LiteralType.STRING ? quote(l.value) : l.value == null ? "NULL" : l.value;
		} else if (e instanceof ColumnPair) {
			ColumnPair c = (ColumnPair) e;
			String table = c.table == null ? "" : format(Expression2.builder(c.table.catalog, c.table.schema, c.table.name).build()) + ".";
			return table + (c instanceof WildcardColumn ? "*" : name(c.name));
		} else if (e instanceof FunctionCall) {
			FunctionCall f = (FunctionCall) e;
			return f.name + "(" + (f.options != null ? f.options + " " : "") + list(f.arguments, a -> a instanceof RowValueExpression ? format(((RowValueExpression) a).query) : format(a)) + ")";
		} else if (e instanceof AliasedExpression) {
			return expr(((AliasedExpression) e).expression, 0);
		} else if (e instanceof ListLiteral) {
			return "(" + list(((ListLiteral) e).elements, this::format) + ")";
		} else if (e instanceof RowValueExpression) {
			return "(" + format(((RowValueExpression) e).query) + ")";
		}
		throw new IllegalArgumentException("Cannot print " + e.getClass().getSimpleName());
	}

	private String item(ResolvedExpression r) {
		return format(r) + (r.hasAlias() ? " AS " + name(r.alias) : "");
	}

	private String where(Node n) {
		return n.where == null ? "" : " WHERE " + format(n.where);
	}

	public String format(Node n) {
		if (n instanceof SelectStatementNode) {
			SelectStatementNode s = (SelectStatementNode) n;
			StringBuilder b = new StringBuilder("SELECT ").append(s.distinct ? "DISTINCT " : "").append(list(s.columns, this::item));
			if (s.table != null) {
				b.append(" FROM ").append(format(s.table));
				for (JoinClause j : s.joins) {
					b.append(j.type == JoinType.COMMA ? ", " : j.type == JoinType.INNER ? " INNER JOIN " : " " + j.type.name().replace('_', ' ') + " JOIN ");
					b.append(format(j.target)).append(j.condition == null ? "" : " ON " + format(j.condition));
				}
			}
			b.append(where(s)).append(s.groupBy.isEmpty() ? "" : " GROUP BY " + list(s.groupBy, this::format));
			return b.append(s.having == null ? "" : " HAVING " + format(s.having)).append(orderAndLimit(s)).toString();
		} else if (n instanceof BinaryExpression) {
			BinaryExpression u = (BinaryExpression) n;
			return term(u.left, false) + " " + u.operator.sql + " " + term(u.right, true) + orderAndLimit(u);
		} else if (n instanceof InsertStatement) {
			InsertStatement s = (InsertStatement) n;
			String names = " (" + list(s.columns, c -> name(c.getName())) + ")";
			return "INSERT INTO " + format(s.table) + names
					+ (s.query != null ? " " + format(s.query) : " VALUES (" + list(s.columns, c -> format(((ColumnPair) c).assignment)) + ")");
		} else if (n instanceof UpdateStatement) {
			return "UPDATE " + format(n.table) + " SET " + list(n.columns, c -> name(c.getName()) + " = " + format(((ColumnPair) c).assignment)) + where(n);
		} else if (n instanceof DeleteStatement || n instanceof GetDeletedStatement) {
			return (n instanceof DeleteStatement ? "DELETE" : "GETDELETED") + " FROM " + format(n.table) + where(n);
		} else if (n instanceof CallStatement) {
			CallStatement c = (CallStatement) n;
			return "EXEC " + name(c.procedure) + (c.arguments.isEmpty() ? "" : " ")
					+ list(c.arguments, a -> (a.name != null && !(a instanceof ParameterRef && !((ParameterRef) a).marker.equals("?")) ? "@" + a.name + " = " : "") + format(a));
		} else if (n instanceof CheckCacheStatement) {
			CheckCacheStatement c = (CheckCacheStatement) n;
			return c.getKeyword() + format(n.table) + (c.getAgainstTable() != null ? " AGAINST " + format(c.getAgainstTable()) : "")
					+ (c.isWithRepair() ? " WITH REPAIR" : "") + (c.isSkipDeleted() ? " SKIP DELETED" : "") + (c.isSkipModified() ? " SKIP MODIFIED" : "")
					+ (c.getStartCondition() != null ? " START " + format(c.getStartCondition()) : "")
					+ (c.getEndCondition() != null ? " END " + format(c.getEndCondition()) : "");
		} else if (n instanceof CreateDatabaseOrUserStatement) {
			CreateDatabaseOrUserStatement c = (CreateDatabaseOrUserStatement) n;
			String head = "CREATE " + c.getType() + (c.isIfNotExists() ? " IF NOT EXISTS " : " ") + name(c.getName());
			return c.getType() == CreateTargetType.USER ? head + " IDENTIFIED BY " + quote(c.findOption("PASSWORD").value)
					: head + " " + list(c.getOptionNames(), o -> name(o) + " = " + quote(c.findOption(o).value));
		} else if (n instanceof AddColumnStatement) {
			return "ALTER TABLE " + format(n.table) + " ADD " + list(((AddColumnStatement) n).getColumns(), o -> {
				ParserHelper.TypedColumn c = (ParserHelper.TypedColumn) o;
				return name(c.getName()) + " " + c.typeName + (c.size == null ? "" : "(" + c.size + ")");
			});
		} else if (n instanceof AddConstraintStatement) {
			CheckViolation c = (CheckViolation) ((AddConstraintStatement) n).getConstraint();
			return "ALTER TABLE " + format(n.table) + " ADD " + (c.name != null ? "CONSTRAINT " + name(c.name) + " " : "") + "CHECK (" + format(c.getExpression()) + ")";
		} else if (n instanceof ForeignKeyDefinition) {
			ForeignKeyDefinition f = (ForeignKeyDefinition) n;
			return "ALTER TABLE " + format(n.table) + " ADD FOREIGN KEY (" + list(f.getSourceColumns(), c -> name(c.getName())) + ") REFERENCES "
					+ format(f.getTable()) + " (" + list(f.getTargetColumns(), c -> name(c.getName())) + ")";
		} else if (n instanceof ShowStatement) {
			ShowStatement s = (ShowStatement) n;
			return "SHOW " + (s.scope != null ? s.scope + " " : "") + s.what + (s.from != null ? " FROM " + name(s.from) : "")
					+ (s.like != null ? " LIKE " + quote(s.like) : "") + where(s);
		} else if (n instanceof SetStatement) {
			SetStatement s = (SetStatement) n;
			StringBuilder b = new StringBuilder("SET ");
			for (int i = 0; i < s.size(); i++) {
				String scope = s.getScope(i);
				b.append(i > 0 ? ", " : "").append(scope == null ? "" : scope.equals("@") ? "@" : scope + " ");
				b.append(scope != null && scope.equals("@") ? s.getName(i) : name(s.getName(i))).append(" = ").append(format(s.values.get(i)));
			}
			return b.toString();
		} else if (n instanceof UseStatement) {
			return "USE " + name(((UseStatement) n).database);
		}
		throw new IllegalArgumentException("Cannot print " + n.getClass().getSimpleName());
	}

	/** A query inside a set operation: in parentheses when it has its own ORDER BY/LIMIT, or is itself a set operation on the right. */
	private String term(ConstantRow q, boolean right) {
		boolean own = !q.orderBy.isEmpty() || q.limit != null || q.offset != null || right && q instanceof BinaryExpression;
		return own ? "(" + format(q) + ")" : format(q);
	}

	private String orderAndLimit(ConstantRow q) {
		return (q.orderBy.isEmpty() ? "" : " ORDER BY " + list(q.orderBy, o -> format(o.expression) + (o.direction == SortDirection.Desc ? " DESC" : "")))
				+ (q.limit != null ? " LIMIT " + format(q.limit) : "") + (q.offset != null ? " OFFSET " + format(q.offset) : "");
	}
}
