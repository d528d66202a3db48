package BelviLin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Common base of the bundled components' engines: named settings (case-insensitive), given by the setters or by
 * config("Name=Value") and read back by config("Name"). initializing is true while the owner applies its defaults.
 */
public class ComponentCore {
	public boolean initializing;
	protected final Object events;
	protected final Object owner;
	private final Map<String, Object> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public ComponentCore(Object events, Object owner) {
		this.events = events;
		this.owner = owner;
	}

	public void set(String name, Object value) {
		settings.put(name, value);
	}

	public Object get(String name) {
		if (!settings.containsKey(name)) {
			throw new EngineException(2001, "Unknown setting: " + name);
		}
		return settings.get(name);
	}

	public String getString(String name) {
		Object value = settings.get(name);
		return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value == null ? "" : value.toString();
	}

	/** "Name" returns the value of a setting; "Name=Value" sets it and returns "". */
	public String config(String setting) {
		int eq = setting.indexOf('=');
		if (eq < 0) {
			get(setting.trim());
			return getString(setting.trim());
		}
		set(setting.substring(0, eq).trim(), setting.substring(eq + 1));
		return "";
	}

	public void setEnabled(boolean enabled) { set("Enabled", enabled); }
	public void setIndex(int index) { set("Index", index); }
	public void setName(String name) { set("Name", name); }
	public void setValue(String value) { set("Value", value); }
}
