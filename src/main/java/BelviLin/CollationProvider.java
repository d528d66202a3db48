package BelviLin;

import java.util.List;
import java.util.Map;

/** COLLATIONS: the default collation of each character set. */
class CollationProvider extends InfoProvider {
	public CollationProvider(MySqlServer server) {
	}

	@Override
	public Map<String, String[]> getTables() {
		return Map.of("COLLATIONS", new String[] { "COLLATION_NAME", "CHARACTER_SET_NAME", "ID", "IS_DEFAULT" });
	}

	@Override
	public List<Object[]> getRows(String table) {
		return List.of(new Object[] { "utf8mb4_general_ci", "utf8mb4", 45, "Yes" }, new Object[] { "utf8_general_ci", "utf8", 33, "Yes" },
				new Object[] { "latin1_swedish_ci", "latin1", 8, "Yes" });
	}
}
