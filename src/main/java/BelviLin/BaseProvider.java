package BelviLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** SCHEMATA and TABLES of the catalog. */
class BaseProvider extends InfoProvider {
	private final SchemaCache catalog;

	public BaseProvider(SchemaCache catalog, Map<String, BaseConnection> engine) {
		this.catalog = catalog;
	}

	@Override
	public Map<String, String[]> getTables() {
		return Map.of("SCHEMATA", new String[] { "CATALOG_NAME", "SCHEMA_NAME", "DEFAULT_CHARACTER_SET_NAME", "DEFAULT_COLLATION_NAME" },
				"TABLES", new String[] { "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "TABLE_TYPE" });
	}

	@Override
	public List<Object[]> getRows(String table) {
		List<Object[]> rows = new ArrayList<>();
		for (SchemaDatabase db : catalog.getDatabases()) {
			if (table.equalsIgnoreCase("SCHEMATA")) {
				rows.add(new Object[] { "def", db.getName(), "utf8mb4", "utf8mb4_general_ci" });
			} else {
				// Tables of engine databases are listed once the engine fills their table maps.
				for (String name : db.getTables().keySet()) {
					rows.add(new Object[] { "def", db.getName(), name, "SYSTEM VIEW" });
				}
			}
		}
		return rows;
	}
}
