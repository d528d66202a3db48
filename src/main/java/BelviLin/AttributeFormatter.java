package BelviLin;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Part of issue 5's AttributeFormatter that the requests need: transport settings, query strings, connection properties, state. */
public class AttributeFormatter {

	/** "?a=b&c=d" from the pairs, values as given. */
	public static String buildQueryString(ArrayList<NameValuePair> pairs) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : pairs) {
			sb.append(sb.length() == 0 ? "?" : "&").append(pair.name).append('=').append(pair.value);
		}
		return sb.toString();
	}

	/** Timeout in seconds: the Timeout setting, 60 by default. */
	public static int getTransportSettings(RequestContext context) { return StringUtils.toInt(context.getParameter("timeout"), 60); }

	/** The proxy of proxy_server/proxy_port, or null. */
	public static Proxy getTransportOptions(RequestContext context) {
		String server = context.getParameter("proxy_server");
		return StringUtils.isEmpty(server) ? null : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server, StringUtils.toInt(context.getParameter("proxy_port"), 80)));
	}

	/** Copies the connection's properties into the request row, keeping values the row already has. */
	public static void apply(ResultRow row, ApiConnection connection) {
		for (Map.Entry<String, String> e : connection.getProperties().entrySet()) {
			if (row.getCount(e.getKey()) == 0) {
				row.put(e.getKey(), e.getValue());
			}
		}
	}

	/** State kept for the connection across operations (e.g. "inactiveids", "categorytypeIds"). */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> getAttributeStore(RequestContext context) {
		HashMap<String, Object> store = (HashMap<String, Object>) context.getObject("state");
		if (store == null) {
			store = new HashMap<>();
			context.setObject("state", store);
		}
		return store;
	}
	public static Object getAttribute(HashMap<String, Object> store, String name) { return store.get(name.toLowerCase()); }
	public static void setAttribute(HashMap<String, Object> store, String name, Object value) { store.put(name.toLowerCase(), value); }
}
