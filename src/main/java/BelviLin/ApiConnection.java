package BelviLin;

import java.util.Map;
import java.util.TreeMap;

public class ApiConnection extends Connection2 {
	private static final TreeMap<String, String> DEFAULTS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	static {
		String[] p = ConnectionPropertyList2.instance.getPropertyDescriptors();
		for (int i = 0; i + 3 < p.length; i += 19) {
			if (p[i] != null) {
				DEFAULTS.putIfAbsent(p[i], p[i + 3] == null ? "" : expandAppData(p[i + 3]));
			}
		}
	}

	// Windows-style defaults such as %APPDATA%\Acme\... name a folder under the user's home here.
	private static String expandAppData(String value) {
		return value.startsWith("%APPDATA%") ? (System.getProperty("user.home") + value.substring(9)).replace('\\', '/') : value;
	}

	public ApiConnection(Map<String, String> properties) { super(properties); }

	/** The property's value, else its default from the property catalog. */
	@Override
	public String getProperty(String name) {
		String value = super.getProperty(name);
		return value.isEmpty() ? DEFAULTS.getOrDefault(name, "") : value;
	}
	public String getSetting(String name) { return getProperty(name); }
	public int getSettingInt(String name, int defaultValue) { return StringUtils.toInt(getProperty(name), defaultValue); }
	public boolean getSettingBoolean(String name, boolean defaultValue) { return getBooleanProperty(name, defaultValue); }

	public boolean getBooleanProperty(String name, boolean defaultValue) { return StringUtils.toBoolean(getProperty(name), defaultValue); }
	public boolean getBoolean(String name, boolean defaultValue) { return getBooleanProperty(name, defaultValue); }
	public boolean isSupported(String name, boolean defaultValue) { return getBooleanProperty(name, defaultValue); }

	public TableInfoList listTables(String catalog, String schema, String table) throws ReportException2 { return new TableInfoList(fetchTables(catalog, schema, table)); }
	public TableInfoList listTableStatistics(String catalog, String schema, String table) throws ReportException2 { return new TableInfoList(fetchTableStatistics(catalog, schema, table)); }

	/** The driver grants every permission (disk access for downloads and uploads). */
	public void requirePermission(String permission, String operation) {}
	public void requireCapability(String permission, String operation) { requirePermission(permission, operation); }
	public void checkPermission(String permission, String operation) { requirePermission(permission, operation); }
}
