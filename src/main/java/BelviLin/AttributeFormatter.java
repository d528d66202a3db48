package BelviLin;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/** Table metadata and columns, comparison binding and expression helpers, transport settings, connection state. */
public class AttributeFormatter {
	public enum OperandType { COLUMN, VALUE, LIST, NULL }

	/** "?a=b&c=d" from the pairs, values as given. */
	public static String buildQueryString(ArrayList<NameValuePair> pairs) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : pairs) {
			sb.append(sb.length() == 0 ? "?" : "&").append(pair.name).append('=').append(pair.value);
		}
		return sb.toString();
	}

	/** Timeout in seconds: the Timeout setting, 60 by default. */
	public static int getTransportSettings(RequestContext context) { return StringUtils.toInt(context.getParameter("timeout"), 60); }

	/** The proxy of proxy_server/proxy_port, or null. */
	public static Proxy getTransportOptions(RequestContext context) {
		String server = context.getParameter("proxy_server");
		return StringUtils.isEmpty(server) ? null : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server, StringUtils.toInt(context.getParameter("proxy_port"), 80)));
	}

	/** Copies the connection's properties into the request row, keeping values the row already has. */
	public static void apply(ResultRow row, ApiConnection connection) {
		for (Map.Entry<String, String> e : connection.getProperties().entrySet()) {
			if (row.getCount(e.getKey()) == 0) {
				row.put(e.getKey(), e.getValue());
			}
		}
	}

	// table metadata: QboTableSchemas (a public name falls back to its <name>Internal entry), columns from the schema files

	/** The table's attributes (QboTableSchemas, else a schema file such as a generated report's); null (or, when required, an error) when there is none. */
	public static MetadataResult getMetadata(RequestContext context, String table, boolean required) throws ReportException2 {
		return getMetadata(context == null ? null : (ApiConnection) context.getObject("connection"), table, required);
	}
	public static MetadataResult getMetadata(Connection2 connection, String table, boolean required) throws ReportException2 {
		Hashtable<String, String> t = QboTableSchemas.getTable(table);
		t = t != null ? t : QboTableSchemas.getTable(table + "Internal");
		ArrayList<String> attributes = new ArrayList<>();
		if (t == null) {
			org.w3c.dom.Document doc = new ResourceReader(null, connection == null ? "" : connection.getProperty("Location")).load(table + ".rsd");
			if (doc == null) {
				if (required) {
					throw ErrorFactory.create(0, ErrorCategory.DATA_SOURCE, "The table {0} does not exist.", table);
				}
				return null;
			}
			t = ResourceReader.readTable(doc);
		}
		for (Map.Entry<String, String> e : t.entrySet()) {
			if (e.getKey().startsWith("other:")) {
				attributes.add(e.getKey());
				attributes.add(e.getValue());
			}
		}
		return new MetadataResult("CData", "QuickBooksOnline", table, t.get("type"), null, t.get("description"), false, attributes);
	}
	public static MetadataResult resolve(RequestContext context, String table, boolean required) throws ReportException2 { return getMetadata(context, table, required); }
	public static MetadataResult resolve(ApiConnection connection, String table, boolean required) throws ReportException2 { return getMetadata(connection, table, required); }
	public static MetadataResult getTableInfo(RequestContext context, String catalog, String schema, String table, boolean required, boolean refresh) throws ReportException2 { return getMetadata(context, table, required); }
	public static MetadataResult getTableMetadata(ApiConnection connection, String table, boolean required) throws ReportException2 { return getMetadata(connection, table, required); }

	/** The procedure an EXEC names, else the statement's table. */
	public static String resolveName(ParsedStatement query) { return query.getCall() != null ? query.getCall().getObjectName() : query.getTableName(); }

	/** A procedure's parameters (kind 1) and result columns (kind 3) from its schema file <name>.rsb. */
	public static ParameterMetadata resolveMetadata(ApiConnection connection, String procedure) throws ReportException2 {
		ResourceReader reader = new ResourceReader(null, connection == null ? "" : connection.getProperty("Location"));
		org.w3c.dom.Document doc = reader.load(procedure + ".rsb");
		if (doc == null) {
			throw ErrorFactory.create(0, ErrorCategory.DATA_SOURCE, "The procedure {0} does not exist.", procedure);
		}
		ArrayList<ForeignKeyInfo> parameters = new ArrayList<>();
		for (ResultRow row : reader.readColumns(doc)) {
			parameters.add(new ForeignKeyInfo(row.get("info:name"), row.get("info:type").equals("input") ? 1 : 3, TypeMapper.typeCode(row.get("info:datatype")),
					row.get("info:description"), Map.of("values", row.get("info:values"))));
		}
		return new ParameterMetadata(parameters.toArray(new ForeignKeyInfo[0]));
	}

	private static final Hashtable<String, ColumnInfo[]> COLUMNS = new Hashtable<>();

	/** The table's columns from its schema file (<table>.rsd, else <table>Internal.rsd; also in the Location directory). */
	public static ColumnInfo[] getColumns(RequestContext context, String table) throws ReportException2 {
		return getColumns(context == null ? null : (ApiConnection) context.getObject("connection"), table);
	}
	public static ColumnInfo[] getColumns(Connection2 connection, String table) throws ReportException2 {
		String location = connection == null ? "" : connection.getProperty("Location");
		String key = location + "|" + table.toLowerCase();
		ColumnInfo[] columns = COLUMNS.get(key);
		if (columns == null) {
			ResourceReader reader = new ResourceReader(null, location);
			org.w3c.dom.Document doc = reader.load(table + ".rsd");
			doc = doc != null ? doc : reader.load(table + "Internal.rsd");
			if (doc == null) {
				throw ErrorFactory.create(0, ErrorCategory.DATA_SOURCE, "The table {0} does not exist.", table);
			}
			ArrayList<ColumnInfo> list = new ArrayList<>();
			for (ResultRow row : reader.readColumns(doc)) {
				list.add(new TableSchemaBuilder().readColumnInfo(row, new ColumnInfo(row.get("info:name"), table, "QuickBooksOnline", "CData")));
			}
			COLUMNS.put(key, columns = list.toArray(new ColumnInfo[0]));
		}
		return columns;
	}
	public static ColumnList<ColumnInfo> getColumnList(RequestContext context, String table) throws ReportException2 { return new ColumnList<>(getColumns(context, table)); }

	/** The column of this name; an error when the table has none. */
	public static ColumnInfo findColumn(String name, ColumnList<?> columns) throws ReportException2 {
		ColumnInfo column = columns == null ? null : columns.getColumn(name);
		if (column == null) {
			throw ErrorFactory.create(0, ErrorCategory.SQL, "Column not found: {0}.", name);
		}
		return column;
	}

	/** Adds the aggregate's xpath (the attribute) and name to the request row. */
	public static void configureAggregate(ColumnInfo column, ResultRow row, String attribute, String xpathName, String nameName) {
		row.put(xpathName, column.getAttribute(attribute));
		row.put(nameName, column.getName());
	}

	// expressions

	/** Fills the operand from a literal (NULL for a null literal) or a list of literals. */
	public static Object fillOperand(Literal literal, ValueHolder operand) {
		operand.value = operand.text = literal.getType() == LiteralType.NULL ? null : literal.getString(null);
		operand.kind = operand.value == null ? OperandType.NULL : OperandType.VALUE;
		return operand;
	}
	public static Object fillOperand(ListLiteral list, ValueHolder operand) {
		operand.values = new ArrayList<>();
		for (Expression e : list.getElements()) {
			operand.values.add(e instanceof Literal && ((Literal) e).getType() != LiteralType.NULL ? ((Literal) e).getString("") : "null");
		}
		operand.value = operand.text = "";
		operand.kind = OperandType.LIST;
		return operand;
	}

	/** Binds a column-operator-value comparison (either order) to column and value; false when it is not one. */
	public static boolean resolve(ComparisonExpression comparison, ValueHolder column, ValueHolder value, ColumnList<?> columns, ComparisonOperator op, Object options) {
		Expression c = comparison.getLeft(), v = comparison.getRight();
		if (!(c instanceof ColumnPair)) {
			c = v;
			v = comparison.getLeft();
		}
		if (!(c instanceof ColumnPair) || !(v instanceof Literal || v instanceof ListLiteral)) {
			return false;
		}
		column.kind = OperandType.COLUMN;
		column.value = column.text = ((ColumnPair) c).getName();
		column.column = columns == null ? null : columns.getColumn(column.value);
		if (v instanceof Literal) {
			fillOperand((Literal) v, value);
		} else {
			fillOperand((ListLiteral) v, value);
		}
		return true;
	}
	public static boolean bind(ComparisonExpression comparison, ValueHolder column, ValueHolder value, ColumnList<?> columns, ComparisonOperator op, Object options) { return resolve(comparison, column, value, columns, op, options); }
	public static boolean resolveOperands(ComparisonExpression comparison, ValueHolder column, ValueHolder value, ColumnList<?> columns, ComparisonOperator op, Object options) { return resolve(comparison, column, value, columns, op, options); }
	public static boolean resolveComparison(ComparisonExpression comparison, ValueHolder column, ValueHolder value, ColumnList<?> columns, ComparisonOperator op, Object options) { return resolve(comparison, column, value, columns, op, options); }

	/** The value compared with = to the column in the AND-ed criteria, or null. */
	public static String findValue(Expression where, String name) {
		if (where instanceof CompositeExpression && ((CompositeExpression) where).getOperator() == CompositeOperator.And) {
			String v = findValue(((CompositeExpression) where).getLeft(), name);
			return v != null ? v : findValue(((CompositeExpression) where).getRight(), name);
		}
		ValueHolder column = new ValueHolder(), value = new ValueHolder();
		if (where instanceof ComparisonExpression && ((ComparisonExpression) where).getOperator() == ComparisonOperator.EQUAL
				&& resolve((ComparisonExpression) where, column, value, null, null, null) && column.value.equalsIgnoreCase(name)) {
			return value.value;
		}
		return null;
	}
	public static String find(Expression where, String name) { return findValue(where, name); }

	/** Whether the comma-separated operator list (e.g. "IN,=,<") has the operator. */
	public static boolean supportsOperator(String operators, ComparisonOperator op) {
		for (String o : operators.split(",")) {
			if (o.trim().equalsIgnoreCase(ComparisonExpression.toSymbol(op))) {
				return true;
			}
		}
		return false;
	}

	/** The value assigned to the column (INSERT/UPDATE), or null. */
	public static String findValue(ExpressionList<ResolvedExpression> columns, String name) {
		for (ResolvedExpression e : columns) {
			if (e instanceof ColumnPair && e.getName().equalsIgnoreCase(name) && ((ColumnPair) e).getAssignment() != null) {
				return ((ColumnPair) e).getAssignment().getString(null);
			}
		}
		return null;
	}
	public static String getAttribute(ExpressionList<ResolvedExpression> columns, String name) { return findValue(columns, name); }

	/** Names (alias, else name) of the calls of the function in the select list. */
	public static List<String> findFunctions(String function, Node statement) {
		ArrayList<String> names = new ArrayList<>();
		for (ResolvedExpression e : statement.getColumns() == null ? new ExpressionList<ResolvedExpression>() : statement.getColumns()) {
			if (e instanceof FunctionCall && ((FunctionCall) e).getFunctionName().equalsIgnoreCase(function)) {
				names.add(e.getAlias() != null ? e.getAlias() : e.getName());
			}
		}
		return names;
	}

	/** Puts the count under each count column's name. */
	@SuppressWarnings("unchecked")
	public static void applyCounts(List<String> names, String count, ResultRow row) {
		if (StringUtils.isEmpty(count)) {
			return;
		}
		for (String name : names) {
			HashMap<String, Integer> index = row.getColumnIndex();
			index.put(name.toLowerCase(), row.getValues().size());
			row.getValues().add(count);
			row.setColumnIndex(index);
		}
	}

	/** JsonBuilder value type of a schema type (name or JDBC code). */
	public static int toValueType(String type, int defaultType) {
		switch (TypeMapper.typeCode(type)) {
			case 4: case -5: case 3: case 8: case 6: return ValueTypes.NUMBER;
			case 16: return ValueTypes.BOOLEAN;
			default: return defaultType;
		}
	}
	public static int toValueType(int type, int defaultType) { return toValueType(TypeMapper.toTypeName(type), defaultType); }

	/** LISTTABLES applies unless the request names a table it doesn't list. */
	public static boolean isApplicable(RequestContext context) { return true; }

	/** The columnsize/precision/scale attributes of a schema file column. */
	public static String format(int type, int size, int precision, int scale) {
		return (size > 0 ? " columnsize=\"" + size + "\"" : "") + (type == 3 ? " precision=\"" + precision + "\" scale=\"" + scale + "\"" : "");
	}

	/** State kept for the connection across operations (e.g. "inactiveids", "categorytypeIds"). */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> getAttributeStore(RequestContext context) {
		HashMap<String, Object> store = (HashMap<String, Object>) context.getObject("state");
		if (store == null) {
			store = new HashMap<>();
			context.setObject("state", store);
		}
		return store;
	}
	public static Object getAttribute(HashMap<String, Object> store, String name) { return store.get(name.toLowerCase()); }
	public static void setAttribute(HashMap<String, Object> store, String name, Object value) { store.put(name.toLowerCase(), value); }
	public static HashMap<String, Object> getState(RequestContext context) { return getAttributeStore(context); }
	public static Object getStateValue(HashMap<String, Object> store, String name) { return getAttribute(store, name); }
	public static void setStateValue(HashMap<String, Object> store, String name, Object value) { setAttribute(store, name, value); }

	/** Hands the batch's per-row results to the engine. */
	public static void writeErrors(ColumnInfo[] columns, ErrorTarget target, List<ResultRow> rows) throws ReportException2 {
		if (target != null) {
			target.write(columns, rows);
		}
	}
	public static void writeRows(ColumnInfo[] columns, ErrorTarget target, List<ResultRow> rows) throws ReportException2 { writeErrors(columns, target, rows); }
}
