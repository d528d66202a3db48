package BelviLin;

import java.util.Map;

/** Base of the command handlers (SqlStatementPlanner, ExecuteRequestHandler...): one reply task per client command. */
abstract class AbstractExecuteCommand {
	interface Resolver {
		SchemaDatabase resolve(StatementInfo info);
	}

	protected final TaskContext context;
	protected final ClientCallback output;
	protected final SessionState connection;
	protected final WriteParams defaultWriteParams = new WriteParams(0);
	/** The database a statement runs in: the one its table names, the current one, else INFORMATION_SCHEMA. */
	protected final Resolver databaseResolver = this::resolveDatabase;

	protected AbstractExecuteCommand(TaskContext context, SessionState connection) {
		this.context = context;
		this.output = context;
		this.connection = connection;
	}

	/** The reply to a client command; handlers of other input (LogAndRecordHandler) take none. */
	public CountingTask execute(ClientQuery query) throws Exception {
		throw ErrorFactory.create(0, ErrorCategory.SQL, "{0} is not handled here.", ClientQuery.commandName(query.getCommand()));
	}

	private SchemaDatabase resolveDatabase(StatementInfo info) {
		Node n = info.getStatement();
		String[] named = n == null ? new String[0] : TableResolver.databases(n);
		String name = named.length > 0 ? named[0] : context.getDefaultDatabase();
		if (n instanceof ShowStatement) {
			// SHOW [FULL] TABLES [FROM db] lists a database's tables; the other SHOWs are the server's
			ShowStatement show = (ShowStatement) n;
			name = !show.what.toUpperCase().matches("(FULL )?TABLES") ? null : show.from != null ? show.from : name;
		}
		SchemaDatabase db = context.getServer().catalog.getDatabase(name != null ? name : "INFORMATION_SCHEMA");
		return db != null ? db : new SchemaDatabase(name);
	}

	protected BaseConnection openConnection(String database) throws ReportException2 {
		BaseConnection c = context.getConnections().get(database);
		if (c == null) {
			throw ErrorFactory.create(0, ErrorCategory.SQL, "The database {0} is not connected.", database);
		}
		return c;
	}

	/** The connection of the statement's databases (the current database when it names none). */
	protected BaseConnection openConnections(String[] databases) throws ReportException2 {
		if (databases.length > 1) {
			throw ErrorFactory.create(0, ErrorCategory.SQL, "A statement cannot use tables of several databases.");
		}
		String db = databases.length == 1 ? databases[0] : context.getDefaultDatabase();
		if (db == null) {
			throw ErrorFactory.create(1046, ErrorCategory.SQL, "No database selected.");
		}
		return openConnection(db);
	}

	protected BaseConnection getExecutor(String database) throws ReportException2 {
		return openConnections(database == null ? new String[0] : new String[] { database });
	}

	/** The engine knows its tables without the server database's name: drop it from the statement's table names. */
	protected static void bindTables(ParsedStatement statement, String[] databases) {
		for (Expression2 table : TableResolver.tables(statement.getStatement())) {
			for (String db : databases) {
				if (db.equalsIgnoreCase(table.schema)) {
					table.schema = null;
					table.catalog = null;
				}
			}
		}
	}
}
