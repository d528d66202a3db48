package BelviLin;

import java.util.concurrent.atomic.AtomicInteger;

/** A statement run on a server database's engine connection (AlterTableStatement): prepare it, run it, then afterExecute. */
abstract class QueryExecutor {
	private static final AtomicInteger ids = new AtomicInteger();

	/** The connector's settings (ConnectorSetup.settings) and its log. */
	static class Settings {
		public boolean getBoolean(ConnectionProperty name, boolean defaultValue) {
			Object v = ConnectorSetup.settings.get(name);
			return v == null ? defaultValue : StringUtils.toBoolean(v.toString(), defaultValue);
		}

		public void log(int verbosity, LogLevel level, String message) throws ReportException2 {
			new ActivityLogger().log(verbosity, level, message);
		}
	}

	protected final Settings connection = new Settings();
	protected boolean logEnabled = true;
	protected BaseConnection database;
	protected ParsedStatement statement;
	protected int statementId;
	/** The statement as prepared for the run. */
	protected ParsedStatement cursor;
	protected ParameterList parameters;
	/** The most rows to return (0: all). */
	protected int options;

	public abstract ResultCursor execute() throws Exception;

	public void afterExecute() throws Exception {
		cursor = null;
	}

	/** Runs the statement on the database: execute, then afterExecute. */
	public ResultCursor run(BaseConnection database, ParsedStatement statement, ParameterList parameters) throws Exception {
		this.database = database;
		this.statement = statement;
		this.parameters = parameters;
		this.statementId = ids.incrementAndGet();
		ResultCursor result = execute();
		afterExecute();
		return result;
	}

	protected ExecutorContext createContext() {
		return new ExecutorContext(database);
	}

	protected ParsedStatement prepare(ExecutorContext context, ClientRequestState request) {
		return request.getConnection();
	}

	protected void logStatement(int verbosity, String kind) throws ReportException2 {
		connection.log(verbosity, LogLevel.DDL, kind + " [" + statementId + "]: " + statement.getSql());
	}

	/** The engine reads its table schemas again on next use. */
	protected void resetSchemaCache() {
		QboTableSchemas.getSchemas().clear();
	}
}
