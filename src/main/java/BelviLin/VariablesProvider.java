package BelviLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** GLOBAL_VARIABLES and SESSION_VARIABLES (the server's values; a session's own values are in its scope). */
class VariablesProvider extends InfoProvider {
	private final MySqlServer server;

	public VariablesProvider(MySqlServer server) {
		this.server = server;
	}

	@Override
	public Map<String, String[]> getTables() {
		String[] columns = { "VARIABLE_NAME", "VARIABLE_VALUE" };
		return Map.of("GLOBAL_VARIABLES", columns, "SESSION_VARIABLES", columns);
	}

	@Override
	public List<Object[]> getRows(String table) {
		List<Object[]> rows = new ArrayList<>();
		server.getServerSettings().getGlobalContext().getAll().forEach((k, v) -> rows.add(new Object[] { k.toUpperCase(), v }));
		return rows;
	}
}
