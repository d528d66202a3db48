package BelviLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The server's table providers. */
class InfoProviders {
	private final List<InfoProvider> providers = new ArrayList<>();

	public void register(InfoProvider provider) {
		providers.add(provider);
	}

	/** The name is the provider's role; tables are found by their own names. */
	public void registerNamed(String name, InfoProvider provider) {
		register(provider);
	}

	/** The tables of all providers, by name, for the given database. */
	public Map<String, InfoProvider> createTables(SchemaDatabase database) {
		Map<String, InfoProvider> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (InfoProvider provider : providers) {
			for (String table : provider.getTables().keySet()) {
				tables.put(table, provider);
			}
		}
		return tables;
	}
}
