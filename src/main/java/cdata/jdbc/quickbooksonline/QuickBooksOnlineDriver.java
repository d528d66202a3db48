package cdata.jdbc.quickbooksonline;

import BelviLin.ConnectionPropertyList2;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The JDBC driver: jdbc:quickbooksonline:Name=Value;Name=Value;... (values may be quoted with ' or "). */
public class QuickBooksOnlineDriver implements Driver {
	static final String PREFIX = "jdbc:quickbooksonline:";
	private static final Pattern PAIR = Pattern.compile("\\s*([^=;]+?)\\s*=\\s*('([^']*)'|\"([^\"]*)\"|[^;]*)\\s*(;|$)");

	static {
		try {
			DriverManager.registerDriver(new QuickBooksOnlineDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		return acceptsURL(url) ? new QuickBooksOnlineConnection(url, properties(url, info)) : null;
	}

	/** The connection properties of the URL, over those of info; names in any case. */
	static Map<String, String> properties(String url, Properties info) {
		Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		if (info != null) {
			info.stringPropertyNames().forEach(name -> properties.put(name, info.getProperty(name)));
		}
		Matcher m = PAIR.matcher(url.substring(PREFIX.length()));
		while (m.find() && m.end() > m.start()) {
			properties.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(2).trim());
		}
		return properties;
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
	}

	/** Every property of the catalog: name, description, default (or the given value), choices, required. */
	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		Map<String, String> given = properties(acceptsURL(url) ? url : PREFIX, info);
		String[] p = ConnectionPropertyList2.instance.getPropertyDescriptors();
		List<DriverPropertyInfo> all = new ArrayList<>();
		for (int i = 0; i + 18 < p.length; i += 19) {
			if (p[i] != null) {
				DriverPropertyInfo d = new DriverPropertyInfo(p[i], given.getOrDefault(p[i], p[i + 3]));
				d.description = p[i + 5];
				d.choices = p[i + 4] == null || p[i + 4].isEmpty() ? null : p[i + 4].split(",");
				d.required = Boolean.parseBoolean(p[i + 6]);
				all.add(d);
			}
		}
		return all.toArray(new DriverPropertyInfo[0]);
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() {
		return Logger.getLogger("BelviLin");
	}
}
