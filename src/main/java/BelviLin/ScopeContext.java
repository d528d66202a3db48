package BelviLin;

import java.util.Map;
import java.util.TreeMap;

/** A scope of system variables (global, or a session's local scope over the global one). */
class ScopeContext {
	public static final String CAPABILITY_FLAGS = "capability_flags", VERSION_VARIABLE = "version",
			CHARACTER_SET_CLIENT = "character_set_client", CHARACTER_SET_RESULTS = "character_set_results",
			CHARACTER_SET_CONNECTION = "character_set_connection";
	static final String VERSION = "8.0.31";
	private final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final ListenerCallback listener;
	private ScopeContext parent;

	public ScopeContext(ListenerCallback listener) {
		this.listener = listener;
	}

	public void setParent(ScopeContext parent) {
		this.parent = parent;
	}

	public synchronized String get(String name) {
		String value = values.get(name);
		return value != null || parent == null ? value : parent.get(name);
	}

	public synchronized void set(String name, String value) {
		values.put(name, value);
		listener.onEvent(name, value);
	}

	/** Known variables can be set, except the version ones. */
	public boolean isSettable(String name) {
		return get(name) != null && !name.toLowerCase().startsWith(VERSION_VARIABLE);
	}

	public long getLong(String name, long defaultValue) {
		return StringUtils.toLong(get(name), defaultValue);
	}

	/** All variables visible in this scope. */
	public synchronized Map<String, String> getAll() {
		Map<String, String> all = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		if (parent != null) {
			all.putAll(parent.getAll());
		}
		all.putAll(values);
		return all;
	}
}
