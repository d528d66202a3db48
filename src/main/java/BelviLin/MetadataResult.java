package BelviLin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** A table or view and its other:* attributes (names case-insensitive). */
public class MetadataResult {
	public final String catalog, schema, name, type, description;
	public final boolean system;
	private final LinkedHashMap<String, String> attributes = new LinkedHashMap<>();

	/** attributes: alternating name, value (as in QboTableSchemas). */
	public MetadataResult(String catalog, String schema, String name, String type, String remarks, String description, boolean system, List<?> attributes) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.type = type;
		this.description = description;
		this.system = system;
		for (int i = 0; attributes != null && i + 1 < attributes.size(); i += 2) {
			this.attributes.put(String.valueOf(attributes.get(i)).toLowerCase(), String.valueOf(attributes.get(i + 1)));
		}
	}

	public String getName() { return name; }
	public String getType() { return type; }
	public String getDescription() { return description; }
	/** The attribute's value (a bare name also finds other:name), "" when not set. */
	public String get(String name) {
		String key = name.toLowerCase();
		return attributes.getOrDefault(key, attributes.getOrDefault("other:" + key, ""));
	}
	public String getProperty(String name) { return get(name); }
	public String getValue(String name) { return get(name); }
	public String getAttribute(String name) { return get(name); }
	public void set(String name, String value) { attributes.put(name.toLowerCase(), value); }
	public String[] keys() { return attributes.keySet().toArray(new String[0]); }
	public String[] getNames() { return keys(); }
	public String[] getColumnNames() { return keys(); }
}
