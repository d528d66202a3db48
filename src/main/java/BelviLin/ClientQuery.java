package BelviLin;

import java.nio.charset.Charset;
import java.util.Arrays;

/** A command packet from the client: command code, then text or a statement id and its data. */
class ClientQuery {
	static final int QUIT = 1, INIT_DB = 2, QUERY = 3, FIELD_LIST = 4, PING = 14, STMT_PREPARE = 22, STMT_EXECUTE = 23,
			STMT_SEND_LONG_DATA = 24, STMT_CLOSE = 25, STMT_RESET = 26, SET_OPTION = 27, STMT_FETCH = 28;
	private static final String[] NAMES = { "Sleep", "Quit", "Init DB", "Query", "Field List", "Create DB", "Drop DB", "Refresh",
			"Shutdown", "Statistics", "Processlist", "Connect", "Kill", "Debug", "Ping", "Time", "Delayed insert", "Change user",
			"Binlog Dump", "Table Dump", "Connect Out", "Register Slave", "Prepare", "Execute", "Long Data", "Close stmt",
			"Reset stmt", "Set option", "Fetch" };
	private final int command;
	private final String sql;
	private final long statementId;
	private final byte[] payload;

	private ClientQuery(int command, String sql, long statementId, byte[] payload) {
		this.command = command;
		this.sql = sql;
		this.statementId = statementId;
		this.payload = payload;
	}

	public static ClientQuery parse(byte[] packet, Charset charset) throws DataException {
		if (packet.length == 0) {
			throw new DataException(1047, "The command packet is empty.");
		}
		int command = packet[0] & 0xff;
		boolean statement = command >= STMT_EXECUTE && command <= STMT_RESET || command == STMT_FETCH;
		if (statement && packet.length < 5) {
			throw new DataException(1047, "The statement command has no statement id.");
		}
		byte[] rest = Arrays.copyOfRange(packet, statement ? 5 : 1, packet.length);
		long id = statement ? new PacketReader(Arrays.copyOfRange(packet, 1, 5)).readInt() & 0xffffffffL : 0;
		return new ClientQuery(command, statement ? "" : new String(rest, charset), id, rest);
	}

	public int getCommand() {
		return command;
	}

	public String getSql() {
		return sql;
	}

	public long getStatementId() {
		return statementId;
	}

	/** The bytes after the command code, or after the statement id for statement commands. */
	public byte[] getPayload() {
		return payload;
	}

	public static String commandName(int command) {
		return command >= 0 && command < NAMES.length ? NAMES[command] : "Command " + command;
	}
}
