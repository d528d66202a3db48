package BelviLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The connection of the server's own databases (INFORMATION_SCHEMA, mysql): SELECTs without FROM (literals, bound
 * parameters, global variables, the session functions the SqlTransformer gave the session id) and the columns of one server table.
 */
class SystemSchema implements BaseConnection {
	private final ServerBase server;

	public SystemSchema(ServerBase server) {
		this.server = server;
	}

	@Override
	public String toNativeSql(ParsedStatement statement, ParameterList parameters) {
		return statement.getStatement() == null ? statement.getSql() : statement.getStatement().toString();
	}

	@Override
	public ResultCursor execute(ParsedStatement statement, ParameterList parameters) throws Exception {
		return executeQuery(toNativeSql(statement, parameters), parameters, 0);
	}

	@Override
	public ResultCursor executeQuery(String sql, ParameterList parameters, int maxRows) throws Exception {
		Node n = ParsedStatement.parse(sql).getStatement();
		if (!(n instanceof SelectStatementNode) || n.getWhere() != null || !((SelectStatementNode) n).getJoins().isEmpty()) {
			throw ErrorFactory.create(0, ErrorCategory.SQL, "The server's own tables answer only SELECT columns [FROM table] [LIMIT n]: {0}", sql);
		}
		List<String> names = new ArrayList<>();
		List<Object[]> rows = new ArrayList<>();
		if (n.getFromClause() == null) {
			Object[] row = new Object[n.getColumns().size()];
			int position = 0;
			for (ResolvedExpression c : n.getColumns()) {
				Expression e = c.getExpression();
				names.add(c.getName() != null ? c.getName() : e.toString());
				if (e instanceof ParameterRef) {
					String name = ((ParameterRef) e).getName();
					Parameter p = null;
					for (Parameter q : parameters == null ? new ParameterList() : parameters) {
						p = name != null && name.equalsIgnoreCase(q.getName()) ? q : p;
					}
					p = p == null && name == null && parameters != null && position < parameters.size() ? parameters.get(position++) : p;
					row[names.size() - 1] = p != null ? p.getValue() : name == null || !(server instanceof ServerInfo) ? null
							: ((ServerInfo) server).getServerSettings().getGlobalContext().get(name);
				} else if (e instanceof Literal) {
					row[names.size() - 1] = ((Literal) e).getValue();
				} else if (e instanceof FunctionCall) {
					row[names.size() - 1] = call((FunctionCall) e);
				} else {
					throw ErrorFactory.create(0, ErrorCategory.SQL, "The expression {0} needs a FROM clause.", e);
				}
			}
			rows.add(row);
		} else {
			String table = n.getFromClause().getName();
			Map<String, InfoProvider> tables = server.providers.createTables(null);
			InfoProvider provider = tables.get(table);
			String[] columns = table.equalsIgnoreCase("sys_tables") ? new String[] { "TableName", "TableType" }
					: provider != null ? provider.getTables().get(table) : null;
			if (columns == null) {
				throw ErrorFactory.create(1146, ErrorCategory.SQL, "Table '{0}' doesn't exist.", table);
			}
			List<Object[]> all = new ArrayList<>();
			if (provider == null) {
				tables.keySet().forEach(name -> all.add(new Object[] { name, "SYSTEM VIEW" }));
			} else {
				all.addAll(provider.getRows(table));
			}
			List<Integer> picked = new ArrayList<>();
			for (ResolvedExpression c : n.getColumns()) {
				int before = picked.size();
				for (int i = 0; i < columns.length; i++) {
					if (c instanceof WildcardColumn || columns[i].equalsIgnoreCase(c.getName())) {
						picked.add(i);
						names.add(columns[i]);
					}
				}
				if (picked.size() == before) {
					throw ErrorFactory.create(1054, ErrorCategory.SQL, "Unknown column '{0}'.", c.getName());
				}
			}
			int limit = ((ConstantRow) n).getLimit();
			for (Object[] r : all) {
				if (limit < 0 || rows.size() < limit) {
					rows.add(picked.stream().map(i -> r[i]).toArray());
				}
			}
		}
		int[] types = new int[names.size()];
		java.util.Arrays.fill(types, Types.VARCHAR);
		return new MemoryCursor(names.toArray(new String[0]), types, rows);
	}

	/** DATABASE(session) and the like: the values of the session whose id the SqlTransformer added. */
	private Object call(FunctionCall f) throws ReportException2 {
		List<Expression> args = f.getArguments();
		TaskContext session = args.isEmpty() || !(args.get(args.size() - 1) instanceof Literal) ? null
				: server.handlers.get(String.valueOf(((Literal) args.get(args.size() - 1)).getValue()));
		switch (f.getFunctionName().toUpperCase()) {
		case "DATABASE":
		case "SCHEMA":
			return session == null || session.getSession().database == null ? null : session.getSession().database.getName();
		case "MYSQL_SYSTEM_VARIABLE":
			return session == null ? null : session.holder.localContext.get(String.valueOf(((Literal) args.get(0)).getValue()));
		default:
			throw ErrorFactory.create(0, ErrorCategory.SQL, "The function {0} needs a FROM clause.", f.getFunctionName());
		}
	}
}
