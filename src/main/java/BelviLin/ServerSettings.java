package BelviLin;

import java.util.TimeZone;

/** The server's global variables and settings. */
class ServerSettings {
	public static final String MAX_CONNECTIONS = "max_connections", MAX_SESSIONS = "max_sessions",
			CONTEXT_ACTIVE = "ssl_active", CONTEXT_LOCKED = "locked";
	private static final String[] DEFAULTS = { ScopeContext.VERSION_VARIABLE, ScopeContext.VERSION,
			"version_comment", "Examplesoft MySQL Remoting for QuickBooks Online", ScopeContext.CHARACTER_SET_CLIENT, "utf8mb4",
			ScopeContext.CHARACTER_SET_CONNECTION, "utf8mb4", ScopeContext.CHARACTER_SET_RESULTS, "utf8mb4",
			"character_set_server", "utf8mb4", "collation_connection", "utf8mb4_general_ci", "collation_server", "utf8mb4_general_ci",
			"autocommit", "1", "sql_mode", "", "lower_case_table_names", "1", "max_allowed_packet", "16777216",
			"time_zone", "SYSTEM", "system_time_zone", TimeZone.getDefault().getID(), "transaction_isolation", "REPEATABLE-READ",
			"tx_isolation", "REPEATABLE-READ", "wait_timeout", "28800", "interactive_timeout", "28800", "net_write_timeout", "60",
			MAX_CONNECTIONS, "0", MAX_SESSIONS, "0", CONTEXT_ACTIVE, "1", CONTEXT_LOCKED, "0" };
	/** Told of schema changes (none are reported before the engine is linked). */
	final DatabaseListener listener;
	private final ScopeContext global = new ScopeContext((name, value) -> {
	});

	public ServerSettings(DatabaseListener listener) {
		this.listener = listener;
		for (int i = 0; i < DEFAULTS.length; i += 2) {
			global.set(DEFAULTS[i], DEFAULTS[i + 1]);
		}
	}

	public boolean isSupported(String key) {
		return global.get(key) != null;
	}

	public void set(String key, String value) {
		global.set(key, value);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return StringUtils.toBoolean(global.get(key), defaultValue);
	}

	public ScopeContext getGlobalContext() {
		return global;
	}
}
