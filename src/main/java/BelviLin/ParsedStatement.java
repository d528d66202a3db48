package BelviLin;

import java.util.ArrayList;
import java.util.List;

/** One parsed SQL statement and views of it (also DataRequest). */
public class ParsedStatement {
	protected String sql;
	protected Node statement;
	protected Exception error;

	public ParsedStatement(Node statement) {
		this.statement = statement;
	}

	public ParsedStatement(String sql, Node statement) {
		this.sql = sql;
		this.statement = statement;
	}

	public static ParsedStatement parse(String sql) throws ReportException2 {
		return parse(sql, DialectBase.getInstance());
	}

	public static ParsedStatement parse(String sql, DialectBase dialect) throws ReportException2 {
		Tokenizer p = new Tokenizer(sql);
		ParsedStatement s = ParserHelper.parseStatement(p, sql, dialect);
		p.accept(";");
		if (!p.isAtEnd()) {
			throw p.error("Unexpected " + p.peek());
		}
		return s;
	}

	/** Parses ;-separated statements; one that fails comes back with getError() set and no statement, and parsing stops there. */
	public static ParsedStatement[] parseAll(String sql, DialectBase dialect) {
		List<ParsedStatement> all = new ArrayList<>();
		try {
			Tokenizer p = new Tokenizer(sql);
			while (!p.isAtEnd()) {
				if (!p.accept(";")) {
					all.add(ParserHelper.parseStatement(p, sql, dialect));
					if (!p.isAtEnd()) {
						p.expect(";");
					}
				}
			}
		} catch (ReportException2 e) {
			ParsedStatement failed = new ParsedStatement(sql, null);
			failed.error = e;
			all.add(failed);
		}
		return all.toArray(new ParsedStatement[0]);
	}

	public String getSql() {
		return sql;
	}

	public String getText() {
		return sql;
	}

	public Node getStatement() {
		return statement;
	}

	public Exception getError() {
		return error;
	}

	public StatementType getType() {
		Node n = statement;
		return n instanceof ConstantRow ? StatementType.SELECT : n instanceof InsertStatement ? StatementType.INSERT
				: n instanceof UpdateStatement ? StatementType.UPDATE : n instanceof DeleteStatement ? StatementType.DELETE
				: n instanceof CallStatement ? StatementType.EXEC : n instanceof GetDeletedStatement ? StatementType.GETDELETED
				: n instanceof CheckCacheStatement ? StatementType.CHECKCACHE : n instanceof CreateDatabaseOrUserStatement ? StatementType.CREATE
				: n instanceof BaseSelectQuery ? ((BaseSelectQuery) n).getSource() : n instanceof ShowStatement ? StatementType.SHOW
				: n instanceof SetStatement ? StatementType.SET : n instanceof UseStatement ? StatementType.USE : null;
	}

	public boolean isExecute() {
		return statement instanceof CallStatement;
	}

	public ConstantRow getSelect() {
		return statement instanceof ConstantRow ? (ConstantRow) statement : null;
	}

	public ConstantRow getSelectNode() {
		return getSelect();
	}

	public InsertStatement getInsert() {
		return statement instanceof InsertStatement ? (InsertStatement) statement : null;
	}

	public UpdateStatement getUpdate() {
		return statement instanceof UpdateStatement ? (UpdateStatement) statement : null;
	}

	public DeleteStatement getDelete() {
		return statement instanceof DeleteStatement ? (DeleteStatement) statement : null;
	}

	public CallStatement getCall() {
		return statement instanceof CallStatement ? (CallStatement) statement : null;
	}

	public Expression2 getTable() {
		return statement == null ? null : statement.table;
	}

	public String getTableName() {
		return statement == null ? null : statement.getTableName();
	}

	public String getSchemaName() {
		return statement == null || statement.table == null ? null : statement.table.getSchema();
	}

	public Expression getFilter() {
		return statement == null ? null : statement.getWhere();
	}

	public ExpressionList<ResolvedExpression> getColumns() {
		return statement == null ? null : statement.getColumns();
	}

	public ExpressionList<OrderItem> getOrderBy() {
		return getSelect() == null ? new ExpressionList<>() : getSelect().getOrderBy();
	}

	public int getLimit() {
		return getSelect() == null ? -1 : getSelect().getLimit();
	}

	public int getOffset() {
		return getSelect() == null ? -1 : getSelect().getOffset();
	}

	@Override
	public String toString() {
		return statement == null ? sql : SqlFormatter.getInstance().format(statement);
	}

	/** Views of the statement under the names the report operations use: its kind, and its table source (name, filter). */
	public StatementType getOperation() {
		return getType();
	}

	public ParsedStatement getSource() {
		return this;
	}

	public String getName() {
		return getTableName();
	}

	/** The statement answers with rows (SELECT, EXEC, SHOW). */
	public boolean isQuery() {
		return statement instanceof ConstantRow || statement instanceof CallStatement || statement instanceof ShowStatement;
	}
}
