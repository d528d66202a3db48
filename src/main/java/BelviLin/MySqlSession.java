package BelviLin;

import java.util.Arrays;
import java.util.Map;

/** One MySQL connection: dispatches the client's commands. */
class MySqlSession extends MysqlProtocolHandler {
	private static final long MULTI_STATEMENTS = 0x10000L;
	private final MySqlServer server;
	private final PreparedStatementRegistry statements = new PreparedStatementRegistry();

	public MySqlSession(MySqlServer server, String id, Map<String, BaseConnection> engine, InfoProviders providers) {
		super(server, id, server);
		this.server = server;
	}

	@Override
	protected CountingTask executeQuery(ClientQuery query) {
		TaskContext context = this.queryHandler;
		context.startCommand();
		this.callback.log(2, this.connectionKey, ClientQuery.commandName(query.getCommand()) + " " + query.getSql());
		switch (query.getCommand()) {
		case ClientQuery.QUIT:
			server.close(this.connectionKey);
			return new ResultPacket(new byte[0], this.outboundWriter);
		case ClientQuery.INIT_DB:
			String name = query.getSql();
			if (!context.hasDatabase(name)) {
				return new AccessDeniedResult(context, ServerError.UNKNOWN_DATABASE.withMessage(Messages.format("Unknown database '{0}'.", name)));
			}
			this.sessionState.database = this.context.schema.getDatabase(name);
			return new WriteTask(context, new WriteParams(0), false);
		case ClientQuery.PING:
			return new WriteTask(context, new WriteParams(0), false);
		case ClientQuery.SET_OPTION:
			byte[] option = query.getPayload();
			long flags = context.getProtocolFlags();
			flags = option.length > 0 && option[0] == 0 ? flags | MULTI_STATEMENTS : flags & ~MULTI_STATEMENTS;
			this.context.localContext.set(ScopeContext.CAPABILITY_FLAGS, String.valueOf(flags));
			return new EncryptionTask(context, new KeyMaterial(0, 0, 0));
		case ClientQuery.FIELD_LIST:
			// An empty list: reading a table's columns here would run a query on each table the client completes names from.
			return new EncryptionTask(context, new KeyMaterial(0, 0, 0));
		case ClientQuery.STMT_CLOSE:
			statements.remove(query.getStatementId());
			return new ResultPacket(new byte[0], this.outboundWriter);
		case ClientQuery.STMT_SEND_LONG_DATA:
			PreparedStatementInfo info = statements.get(query.getStatementId());
			byte[] data = query.getPayload();
			int index = data.length < 2 ? -1 : (data[0] & 0xff) | (data[1] & 0xff) << 8;
			if (info != null && index >= 0 && index < info.longData.length) {
				byte[] old = info.longData[index] == null ? new byte[0] : (byte[]) info.longData[index];
				byte[] all = Arrays.copyOf(old, old.length + data.length - 2);
				System.arraycopy(data, 2, all, old.length, data.length - 2);
				info.longData[index] = all;
			}
			return new ResultPacket(new byte[0], this.outboundWriter);
		case ClientQuery.STMT_RESET:
			if (statements.get(query.getStatementId()) != null) {
				Arrays.fill(statements.get(query.getStatementId()).longData, null);
			}
			return new WriteTask(context, new WriteParams(0), false);
		case ClientQuery.STMT_PREPARE:
		case ClientQuery.QUERY:
		case ClientQuery.STMT_EXECUTE:
			try {
				return query.getCommand() == ClientQuery.QUERY ? new SqlStatementPlanner(context, this.sessionState).execute(query)
						: query.getCommand() == ClientQuery.STMT_EXECUTE ? new ExecuteRequestHandler(context, this.sessionState, statements).execute(query)
						: prepare(context, query);
			} catch (Exception e) {
				this.callback.log(0, this.connectionKey, ErrorDetail.describe(e));
				return new AccessDeniedResult(context, ServerError.GENERAL_ERROR.withMessage(ExceptionMessages.get(e)));
			}
		default:
			return new AccessDeniedResult(context, new ServerError(1047, "08S01", "Unknown command."));
		}
	}

	/** COM_STMT_PREPARE: parses and registers the statement; answers its id and a definition per parameter (no columns until it runs). */
	private CountingTask prepare(TaskContext context, ClientQuery query) throws Exception {
		ParsedStatement statement = ParsedStatement.parse(query.getSql());
		new SqlTransformer(context.getSessionId()).transform(statement);
		String[] named = TableResolver.databases(statement.getStatement());
		String db = named.length > 0 ? named[0] : statement.getStatement().getFromClause() == null && !statement.isExecute() ? "INFORMATION_SCHEMA"
				: context.getDefaultDatabase();
		AbstractExecuteCommand.bindTables(statement, named);
		PreparedStatementInfo info = new PreparedStatementInfo(statement, db);
		long id = statements.add(info);
		PacketWriter w = context.getSettings();
		w.writeByte(0);
		w.writeInt32((int) id);
		w.writeInt16(0);
		w.writeInt16(info.parameters.length);
		w.writeByte(0);
		w.writeInt16(0);
		w.end();
		for (Literal p : info.parameters) {
			ResultSetResponse.writeColumn(w, new Column("?", 253), "", context.getCharsetCode(), context.getCharset());
		}
		byte[] reply = info.parameters.length == 0 ? w.take() : ByteEncoder.encode(w, new KeyMaterial(0, 0, 0), false, 0, context.getMode());
		return new ResultPacket(reply, this.outboundWriter);
	}
}
