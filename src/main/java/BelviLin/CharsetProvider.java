package BelviLin;

import java.util.List;
import java.util.Map;

/** CHARACTER_SETS: the character sets the server speaks. */
class CharsetProvider extends InfoProvider {
	public CharsetProvider(MySqlServer server) {
	}

	@Override
	public Map<String, String[]> getTables() {
		return Map.of("CHARACTER_SETS", new String[] { "CHARACTER_SET_NAME", "DEFAULT_COLLATE_NAME", "DESCRIPTION", "MAXLEN" });
	}

	@Override
	public List<Object[]> getRows(String table) {
		return List.of(new Object[] { "utf8mb4", "utf8mb4_general_ci", "UTF-8 Unicode", 4 },
				new Object[] { "utf8", "utf8_general_ci", "UTF-8 Unicode", 3 },
				new Object[] { "latin1", "latin1_swedish_ci", "cp1252 West European", 1 });
	}
}
