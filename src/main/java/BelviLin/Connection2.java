package BelviLin;

import java.util.Map;
import java.util.TreeMap;

/** Connection properties, names matched case-insensitively; "" when a property is not set. */
public class Connection2 {
	private final TreeMap<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public Connection2(Map<String, String> properties) { this.properties.putAll(properties); }

	public String getProperty(String name) { return properties.getOrDefault(name, ""); }
	public String get(String name) { return getProperty(name); }

	public Map<String, String> getProperties() { return properties; }
}
