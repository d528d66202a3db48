package BelviLin;

import java.util.Map;

/** One MySQL connection: dispatches the client's commands. */
class MySqlSession extends MysqlProtocolHandler {
	private static final long MULTI_STATEMENTS = 0x10000L;
	private final MySqlServer server;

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
			// Seam: the columns of an engine table come from the engine; until then the list is empty.
			return new EncryptionTask(context, new KeyMaterial(0, 0, 0));
		case ClientQuery.STMT_CLOSE:
		case ClientQuery.STMT_SEND_LONG_DATA:
			// Seam: PreparedStatementRegistry (needs the parsed statement type); these commands have no reply.
			return new ResultPacket(new byte[0], this.outboundWriter);
		case ClientQuery.QUERY:
			// Seam: new SqlStatementPlanner(context, this.sessionState).execute(query)
		case ClientQuery.STMT_PREPARE:
		case ClientQuery.STMT_EXECUTE:
		case ClientQuery.STMT_RESET:
			// Seam: prepare through the parser; new ExecuteRequestHandler(context, this.sessionState, statements).execute(query)
			return new AccessDeniedResult(context, ServerError.GENERAL_ERROR.withMessage(
					Messages.format("{0} needs the SQL engine, which is not linked to the remoting server yet.", ClientQuery.commandName(query.getCommand()))));
		default:
			return new AccessDeniedResult(context, new ServerError(1047, "08S01", "Unknown command."));
		}
	}
}
