package BelviLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** PROCESSLIST: the logged-in connections. */
class ProcessListProvider extends InfoProvider {
	private final MySqlServer server;

	public ProcessListProvider(MySqlServer server) {
		this.server = server;
	}

	@Override
	public Map<String, String[]> getTables() {
		return Map.of("PROCESSLIST", new String[] { "ID", "USER", "HOST", "DB", "COMMAND", "TIME", "STATE" });
	}

	@Override
	public List<Object[]> getRows(String table) {
		List<Object[]> rows = new ArrayList<>();
		for (TaskContext c : server.handlers.values()) {
			SessionState s = c.getSession();
			rows.add(new Object[] { Long.valueOf(c.id), s.config.getName(), s.config.getHost(), s.database == null ? null : s.database.getName(),
					c.state == QueryState.Busy ? "Query" : "Sleep", (System.currentTimeMillis() - c.lastActivity) / 1000, "" });
		}
		return rows;
	}
}
