package BelviLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Replaces a table of the statement by the rows of the operation its attributes and the statement kind pick
 * (ConnectorSetup.classByName), mapped onto the table's columns; runs INSERT, UPDATE, DELETE, EXEC and GETDELETED.
 */
public class SubtreeReplacer extends RequestPipeline {
	static final String OPERATIONS = "RSSBUS.QUICKBOOKSONLINEADOOPS.";
	protected final LogicalViewProvider views;

	public SubtreeReplacer(Connection2 connector, LogicalViewProvider views) {
		super(connector, null);
		this.views = views;
	}

	RequestContext context(ParsedStatement query) {
		RequestContext context = new RequestContext();
		context.setObject("connection", connector);
		context.setObject("query", query);
		return context;
	}

	/** Runs the operation on the input row and returns the rows it emits; a page it asks for (PageProvider) is fetched by running it again. */
	ResultRow[] run(String operation, ResultRow input, ParsedStatement query) throws ReportException2 {
		RequestContext context = context(query);
		String[] next = new String[1];
		context.setObject("PageProvider", (PageProvider) token -> next[0] = token);
		List<ResultRow> rows = new ArrayList<>();
		do {
			if (next[0] != null) {
				input = input.copy();
				input.put("rows@next", next[0]);
				next[0] = null;
			}
			rows.addAll(Arrays.asList(context.executeRequest(newOperation(operation), input)));
		} while (!StringUtils.isEmpty(next[0]));
		return rows.toArray(new ResultRow[0]);
	}

	private static BatchAware newOperation(String operation) throws ReportException2 {
		Class<?> type = ConnectorSetup.classByName.get(OPERATIONS + operation);
		if (type == null) {
			throw ErrorFactory.create(0, ErrorCategory.CORE, "There is no operation {0}.", operation);
		}
		try {
			return (BatchAware) type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw ErrorFactory.create(0, ErrorCategory.CORE, "The operation {0} cannot be created: {1}", operation, e);
		}
	}

	/** The rows of the table the query reads. */
	MemoryCursor scan(ParsedStatement query) throws ReportException2 {
		String table = query.getTableName();
		ResultRow input = criteria(query.getFilter());
		if (table.equalsIgnoreCase("sys_tables")) {
			return sysTables();
		} else if (table.equalsIgnoreCase("sys_tablecolumns")) {
			return sysColumns(input.indexOf("TableName") < 0 ? null : input.get("TableName"));
		} else if (table.equalsIgnoreCase("sys_procedures")) {
			return new MemoryCursor(LogicalViewProvider.SYS_PROCEDURES, LogicalViewProvider.SYS_PROCEDURES_TYPES, LogicalViewProvider.procedures());
		}
		RequestContext context = context(query);
		boolean report = !views.getTable(context, table).get("other:reporttype").isEmpty();
		ColumnInfo[] columns = views.getColumns(context, table);
		MemoryCursor rows = map(run(report ? "ONLINEEXECUTEREPORT" : "ONLINESEARCH", input, query), columns);
		Set<String> inputs = new HashSet<>();
		for (ColumnInfo c : rows.getColumns()) {
			if (c.isPseudoColumn()) {
				inputs.add(c.getName().toLowerCase());
			}
		}
		if (report) {
			inputs.add("*");
		}
		rows.inputs = inputs;
		return rows;
	}

	/** The tables of the schema and those LISTTABLES adds. */
	private MemoryCursor sysTables() throws ReportException2 {
		Map<String, Object[]> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Map<String, String> t : QboTableSchemas.getSchemas().values()) {
			if (!StringUtils.toBoolean(t.get("other:isinternal"), false)) {
				tables.put(t.get("title"), new Object[] {LogicalViewProvider.CATALOG, LogicalViewProvider.SCHEMA, t.get("title"), t.get("type"), t.get("description"),
						flag(t.get("other:isinsertable")), flag(t.get("other:isupdateable")), flag(t.get("other:isdeletable")), flag(t.get("other:supportgetdeleted"))});
			}
		}
		for (ResultRow r : run("LISTTABLES", new ResultRow(), null)) {
			tables.put(r.get("TableName"), new Object[] {LogicalViewProvider.CATALOG, LogicalViewProvider.SCHEMA, r.get("TableName"), r.get("TableType"),
					r.get("Description"), flag(r.get("IsInsertable")), flag(r.get("IsUpdateable")), flag(r.get("IsDeletable")), flag(r.get("other:supportgetdeleted"))});
		}
		return new MemoryCursor(LogicalViewProvider.SYS_TABLES, LogicalViewProvider.SYS_TABLES_TYPES, new ArrayList<>(tables.values()));
	}

	private static Boolean flag(String s) {
		return StringUtils.toBoolean(s, false);
	}

	/** The columns of one table (or of all): its column definitions, and those LISTCOLUMNS adds to an entity's table (custom fields). */
	private MemoryCursor sysColumns(String only) throws ReportException2 {
		List<Object[]> rows = new ArrayList<>();
		List<String> tables = new ArrayList<>();
		if (only != null) {
			tables.add(only);
		} else {
			sysTables().rows.forEach(r -> tables.add((String) r[2]));
		}
		for (String table : tables) {
			RequestContext context = context(null);
			boolean entity = !views.getTable(context, table).get("other:entityname").isEmpty();
			Set<String> seen = new HashSet<>();
			int ordinal = 0;
			for (ColumnInfo c : views.getColumns(context, table)) {
				seen.add(c.getName().toLowerCase());
				int[] size = TypeMapper.getOptions(connector, c.getDataType(), "", "", false);
				rows.add(new Object[] {LogicalViewProvider.CATALOG, LogicalViewProvider.SCHEMA, table, c.getName(), TypeMapper.toTypeName(c.getDataType()),
						c.getDataType(), c.getColumnSize() > 0 ? c.getColumnSize() : size[0], c.getPrecision() > 0 ? c.getPrecision() : size[1], c.getScale(),
						c.isNullable(), c.getDescription(), ordinal++, c.isKey(), c.isReadOnly(), c.isPseudoColumn()});
			}
			ResultRow input = new ResultRow();
			input.put("tableName", table);
			for (ResultRow r : entity ? run("LISTCOLUMNS", input, null) : new ResultRow[0]) {
				if (seen.add(r.get("ColumnName").toLowerCase())) {
					int type = TypeMapper.typeCode(r.get("DataTypeName"));
					rows.add(new Object[] {LogicalViewProvider.CATALOG, LogicalViewProvider.SCHEMA, table, r.get("ColumnName"), TypeMapper.toTypeName(type), type,
							StringUtils.toInt(r.get("ColumnSize"), 2000), 0, 0, true, r.get("Description"), ordinal++, flag(r.get("IsKey")),
							flag(r.get("IsReadOnly")), flag(r.get("IsPseudoColumn"))});
				}
			}
		}
		return new MemoryCursor(LogicalViewProvider.SYS_COLUMNS, LogicalViewProvider.SYS_COLUMNS_TYPES, rows);
	}

	/** Rows mapped onto the columns by name (any case), values converted to the column types; without columns, every name the rows have. */
	static MemoryCursor map(ResultRow[] rows, ColumnInfo[] columns) {
		if (columns == null || columns.length == 0) {
			Set<String> names = new LinkedHashSet<>();
			for (ResultRow r : rows) {
				for (String name : r.getNames()) {
					if (!name.contains(":") && !name.contains("@") && names.stream().noneMatch(name::equalsIgnoreCase)) {
						names.add(name);
					}
				}
			}
			columns = names.stream().map(n -> LogicalViewProvider.newColumn(n, Types.VARCHAR)).toArray(ColumnInfo[]::new);
		}
		String[] names = new String[columns.length];
		int[] types = new int[columns.length];
		for (int i = 0; i < columns.length; i++) {
			names[i] = columns[i].getName();
			types[i] = columns[i].getDataType();
		}
		List<Object[]> values = new ArrayList<>();
		for (ResultRow r : rows) {
			Object[] row = new Object[names.length];
			for (int i = 0; i < names.length; i++) {
				String source = columns[i].getProperty("other:source");
				int at = StringUtils.isEmpty(source) || r.indexOf(source) < 0 ? r.indexOf(names[i]) : r.indexOf(source);
				String s = at < 0 ? null : r.getValueAt(at);
				try {
					row[i] = s == null || s.isEmpty() && types[i] != Types.VARCHAR ? null : MemoryCursor.convert(s, types[i]);
				} catch (RuntimeException e) {
					row[i] = s;
				}
			}
			values.add(row);
		}
		return new MemoryCursor(names, types, values).withColumns(columns);
	}

	/** The column = value conditions joined by AND at the top of WHERE, as the operation's input values. */
	static ResultRow criteria(Expression where) {
		ResultRow input = new ResultRow();
		List<Expression> todo = new ArrayList<>();
		todo.add(where);
		while (!todo.isEmpty()) {
			Expression e = todo.remove(todo.size() - 1);
			if (e instanceof CompositeExpression && ((CompositeExpression) e).getOperator() == CompositeOperator.And) {
				todo.add(((CompositeExpression) e).getLeft());
				todo.add(((CompositeExpression) e).getRight());
			} else if (e instanceof ComparisonExpression && ((ComparisonExpression) e).getOperator() == ComparisonOperator.EQUAL) {
				ComparisonExpression c = (ComparisonExpression) e;
				Expression column = c.getLeft() instanceof ColumnPair ? c.getLeft() : c.getRight();
				Expression value = column == c.getLeft() ? c.getRight() : c.getLeft();
				if (column instanceof ColumnPair && value instanceof Literal && ((Literal) value).getType() != LiteralType.PARAMETER) {
					input.put(((ColumnPair) column).getName(), ((Literal) value).value);
				}
			}
		}
		return input;
	}

	/** The key columns of the table (Id when it declares none). */
	String[] keys(String table) throws ReportException2 {
		RequestContext context = context(null);
		views.getTable(context, table);
		String[] keys = Arrays.stream(views.getColumns(context, table)).filter(ColumnInfo::isKey).map(ColumnInfo::getName).toArray(String[]::new);
		return keys.length == 0 ? new String[] {"Id"} : keys;
	}

	private String text(Expression e) throws ReportException2 {
		return (String) MemoryCursor.convert(SelectEvaluator.constant(e, evalContext()), Types.VARCHAR);
	}

	/** Runs UPDATE or DELETE once for each target row, as the statement with WHERE key = value (and the values as input); the count of rows changed. */
	ResultCursor modify(ParsedStatement statement, List<ResultRow> targets) throws ReportException2 {
		Node n = statement.getStatement();
		for (ResultRow target : targets) {
			Node one = (Node) n.clone();
			one.where = null;
			for (String key : target.getNames()) {
				Expression test = new ComparisonExpression(new ColumnPair(key), ComparisonOperator.EQUAL, new Literal(LiteralType.STRING, target.get(key)));
				one.where = one.where == null ? test : new CompositeExpression(CompositeOperator.And, one.where, test);
			}
			ResultRow input = target.copy();
			for (ResolvedExpression c : n.getColumns()) {
				input.put(c.getName(), text(((ColumnPair) c).assignment));
			}
			run(n instanceof UpdateStatement ? "ONLINEUPDATE" : "ONLINEDELETE", input, new ParsedStatement(SqlFormatter.getInstance().format(one), one));
		}
		return MemoryCursor.updated(targets.size());
	}

	@Override
	public ResultCursor execute(ParsedStatement statement, Object[] parameters) throws ReportException2 {
		Node n = statement.getStatement();
		ResultRow input = new ResultRow();
		if (n instanceof InsertStatement) {
			if (((InsertStatement) n).getQuery() != null) {
				throw ErrorFactory.create(0, ErrorCategory.SQL, "INSERT ... SELECT is not supported.");
			}
			views.getTable(context(statement), n.getTableName());
			for (ResolvedExpression c : n.getColumns()) {
				input.put(c.getName(), text(((ColumnPair) c).assignment));
			}
			run("ONLINEADD", input, statement);
			return MemoryCursor.updated(1);
		} else if (n instanceof GetDeletedStatement) {
			views.getTable(context(statement), n.getTableName());
			return map(run("GETDELETED", criteria(n.getWhere()), statement), null);
		} else if (n instanceof CallStatement) {
			String name = ((CallStatement) n).getCallText();
			String[] procedure = LogicalViewProvider.getProcedure(name);
			if (procedure == null) {
				throw ErrorFactory.create(0, ErrorCategory.SQL, "The procedure {0} does not exist.", name);
			}
			for (Literal p : n.getParameters()) {
				if (p.getName() == null) {
					throw ErrorFactory.create(0, ErrorCategory.SQL, "Name the parameters of {0}: EXEC {0} @Name = value, ...", procedure[0]);
				}
				input.put(p.getName(), text(p));
			}
			if (!procedure[2].isEmpty()) {
				input.put("operationname", procedure[2]);
			}
			if (procedure[1].equals("ONLINECREATEREPORTSCHEMA") && input.indexOf("ReportType") < 0 && !procedure[0].equalsIgnoreCase("CreateReportSchema")) {
				input.put("ReportType", ReportCatalog.getReportDefinition(procedure[0].replaceAll("^Create|Report$", "")).getCode());
			}
			return map(run(procedure[1], input, statement), null);
		}
		throw ErrorFactory.create(0, ErrorCategory.SQL, "The statement is not supported: {0}", statement);
	}
}
