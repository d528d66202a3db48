package BelviLin;

import java.util.Map;
import java.util.TreeMap;

/** What a function may read of the statement's connection: its settings (names in any case) and the QueryEngineMode. */
public class EvalContext {
	private final Map<String, Object> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final boolean caseSensitive;

	public EvalContext(boolean caseSensitive, Map<String, ?> settings) {
		this.caseSensitive = caseSensitive;
		this.settings.put("defaultcolumnsize", 2000); // DefaultColumnSize's documented default
		if (settings != null) {
			this.settings.putAll(settings);
		}
	}

	public Object getSetting(String name) {
		return settings.get(name);
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}
}
