package BelviLin;

import java.nio.charset.Charset;
import java.util.Map;

/** A logged-in connection: its session, process-list state and the output side of its replies. */
class TaskContext implements ClientCallback {
	final SessionState session;
	final ContextHolder holder;
	final String id;
	private final ByteWriter output;
	private final ServerTransport transport;
	private SchemaCache schema;
	private final QueryMonitor monitor = new QueryMonitor(this);
	volatile QueryState state = QueryState.Idle;
	volatile long lastActivity = System.currentTimeMillis();
	/** Replies to the handshake response go on with sequence 2; each command starts again at 1. */
	private PacketWriter writer = new PacketWriter(2);

	public TaskContext(SessionState session, ContextHolder holder, String id, ServerTransport transport, ByteWriter output, ServerSettings settings) {
		this.session = session;
		this.holder = holder;
		this.id = id;
		this.output = output;
		this.transport = transport;
		this.writer.charset = getCharset();
	}

	public void setState(QueryState state) {
		this.state = state;
	}

	public void setLastActivity(long time) {
		this.lastActivity = time;
	}

	public void setSchema(SchemaCache schema) {
		this.schema = schema;
	}

	public boolean hasDatabase(String name) {
		return schema.getDatabase(name) != null;
	}

	public MySqlServer getServer() {
		return (MySqlServer) transport;
	}

	/** The connections of the server's databases by name (the engine's and the server's own). */
	public Map<String, BaseConnection> getConnections() {
		return getServer().engine;
	}

	public boolean hasDefaultDatabase() {
		return session.database != null;
	}

	public String getDefaultDatabase() {
		return hasDefaultDatabase() ? session.database.getName() : null;
	}

	/** The column definition flags results may carry (all: NOT_NULL, PRI_KEY, BINARY...). */
	public int getColumnFlags() {
		return 0xffff;
	}

	public QueryMonitor getMonitor() {
		return monitor;
	}

	/** The collation id of the client's character set. */
	public int getCharsetCode() {
		return "latin1".equalsIgnoreCase(holder.localContext.get(ScopeContext.CHARACTER_SET_CLIENT)) ? 8 : 45;
	}

	public String getSessionId() {
		return id;
	}

	@Override
	public void log(int level, String id, String message) {
		transport.log(level, id, message);
	}

	public SessionState getSession() {
		return session;
	}

	public Charset getCharset() {
		return "latin1".equalsIgnoreCase(holder.localContext.get(ScopeContext.CHARACTER_SET_CLIENT))
				? Charset.forName("windows-1252") : CharsetConstants.DEFAULT;
	}

	void startCommand() {
		writer = new PacketWriter(1);
		writer.charset = getCharset();
	}

	/** The packet writer of the current reply (it carries the sequence number and charset). */
	public PacketWriter getSettings() {
		return writer;
	}

	public PacketWriter getEncoding() {
		return writer;
	}

	public PacketWriter getInput() {
		return writer;
	}

	/** The capabilities agreed with the client. */
	public long getProtocolFlags() {
		return holder.localContext.getLong(ScopeContext.CAPABILITY_FLAGS, ByteEncoder.DEFAULT_CAPABILITIES);
	}

	public long getOffset() {
		return getProtocolFlags();
	}

	/** Server status flags: SERVER_STATUS_AUTOCOMMIT while autocommit is on. */
	public int getMode() {
		return StringUtils.toBoolean(holder.localContext.get("autocommit"), true) ? 2 : 0;
	}

	public int getCount() {
		return getMode();
	}

	public ByteWriter getOutput() {
		return output;
	}

	public ByteWriter getSink() {
		return output;
	}
}
