package BelviLin;

import java.util.List;
import java.util.Map;

/** GLOBAL_STATUS: uptime and open connections. */
class StatusProvider extends InfoProvider {
	private final MySqlServer server;

	public StatusProvider(MySqlServer server) {
		this.server = server;
	}

	@Override
	public Map<String, String[]> getTables() {
		return Map.of("GLOBAL_STATUS", new String[] { "VARIABLE_NAME", "VARIABLE_VALUE" });
	}

	@Override
	public List<Object[]> getRows(String table) {
		return List.of(new Object[] { "UPTIME", String.valueOf((System.currentTimeMillis() - server.startTime) / 1000) },
				new Object[] { "THREADS_CONNECTED", String.valueOf(server.sockets.size()) });
	}
}
