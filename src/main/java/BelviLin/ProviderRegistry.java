package BelviLin;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The engine's connections for connection strings (Name=Value;... values may be quoted with ' or "). */
class ProviderRegistry {
	private static final ProviderRegistry INSTANCE = new ProviderRegistry();
	private static final Pattern PAIR = Pattern.compile("\\s*([^=;]+?)\\s*=\\s*('([^']*)'|\"([^\"]*)\"|[^;]*)\\s*(;|$)");

	public static ProviderRegistry getInstance() {
		return INSTANCE;
	}

	/** A new engine connection for the connection string; the name is the application that opens it. */
	public Object getProvider(String name, String url) {
		Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		Matcher m = PAIR.matcher(url);
		while (m.find() && m.end() > m.start()) {
			properties.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(2).trim());
		}
		return new ApiConnection(properties);
	}
}
