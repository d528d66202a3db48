package BelviLin;

public class CacheKeys {
	/** One key for a catalog.schema.table triple; names compare case-insensitively. */
	public static String create(String catalog, String schema, String table) {
		return (catalog + "\u0001" + schema + "\u0001" + table).toLowerCase();
	}
}
