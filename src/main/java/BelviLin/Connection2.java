package BelviLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/** Connection properties, names matched case-insensitively; "" when a property is not set. */
public class Connection2 {
	private final TreeMap<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public Connection2(Map<String, String> properties) { this.properties.putAll(properties); }

	public String getProperty(String name) { return properties.getOrDefault(name, ""); }
	public String get(String name) { return getProperty(name); }
	public void setProperty(String name, String value) { properties.put(name, value); }
	public void setOption(String name, String value) { setProperty(name, value); }
	public ActivityLogger getLogger() { return new ActivityLogger(); }

	public Map<String, String> getProperties() { return properties; }

	public String getCatalogName() { return "CData"; }
	public String getSchemaName() { return "QuickBooksOnline"; }

	public ColumnInfo[] fetchColumns(String catalog, String schema, String table) throws ReportException2 { return AttributeFormatter.getColumns(this, table); }
	public ColumnList<ColumnInfo> fetchColumns(String catalog, String schema, String table, boolean required) throws ReportException2 { return new ColumnList<>(fetchColumns(catalog, schema, table)); }

	/** The tables and views (all when table is empty); an internal entry is listed under its public name. */
	public MetadataResult[] fetchTables(String catalog, String schema, String table) throws ReportException2 {
		ArrayList<MetadataResult> tables = new ArrayList<>();
		for (Hashtable<String, String> t : QboTableSchemas.getSchemas().values()) {
			String name = t.get("title");
			name = "true".equalsIgnoreCase(t.get("other:isinternal")) && name.endsWith("Internal") ? name.substring(0, name.length() - 8) : name;
			if (table == null || table.isEmpty() || table.equalsIgnoreCase(name)) {
				tables.add(AttributeFormatter.getMetadata(this, name, true));
			}
		}
		tables.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		return tables.toArray(new MetadataResult[0]);
	}
	/** The tables statistics are kept for: the same entries (QuickBooks gives no row counts). */
	public MetadataResult[] fetchTableStatistics(String catalog, String schema, String table) throws ReportException2 { return fetchTables(catalog, schema, table); }
}
