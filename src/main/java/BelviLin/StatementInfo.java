package BelviLin;

/** A statement's text (as logged) and node, and the permission it needs. */
class StatementInfo {
	private final String sql;
	private final Node statement;

	private StatementInfo(String sql, Node statement) {
		this.sql = sql;
		this.statement = statement;
	}

	public static StatementInfo of(String sql, Node statement) {
		return new StatementInfo(sql, statement);
	}

	public String getSql() {
		return sql;
	}

	public Node getStatement() {
		return statement;
	}

	/** SELECT for statements that only read, else the statement's verb (INSERT, UPDATE, DELETE, EXECUTE...). */
	public String getRequiredPermission() {
		return statement instanceof InsertStatement ? "INSERT" : statement instanceof UpdateStatement ? "UPDATE"
				: statement instanceof DeleteStatement ? "DELETE" : statement instanceof CallStatement ? "EXECUTE"
				: statement == null || statement instanceof ConstantRow || statement instanceof ShowStatement || statement instanceof SetStatement
						|| statement instanceof UseStatement ? "SELECT" : "ALTER";
	}
}
