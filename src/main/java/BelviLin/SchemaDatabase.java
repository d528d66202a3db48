package BelviLin;

import java.util.Map;
import java.util.TreeMap;

/** A database the server offers: its name, its provider (the connection string of an engine database) and its tables. */
class SchemaDatabase {
	private final String name;
	private final String provider;
	private Map<String, InfoProvider> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public SchemaDatabase() {
		this("INFORMATION_SCHEMA");
	}

	public SchemaDatabase(String name) {
		this(name, "");
	}

	public SchemaDatabase(String name, String provider) {
		this.name = name;
		this.provider = provider;
	}

	public String getName() {
		return name;
	}

	public String getProvider() {
		return provider;
	}

	public Map<String, InfoProvider> getTables() {
		return tables;
	}

	public void setTables(Map<String, InfoProvider> tables) {
		this.tables = tables;
	}
}
