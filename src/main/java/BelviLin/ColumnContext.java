package BelviLin;

/** The metadata the rewriters may read (CachingMetadataProvider caches it per statement). */
public interface ColumnContext {
	ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;

	MetadataResult[] getTables(String catalog, String schema, String table) throws Exception;

	MetadataResult[] getTableStatistics(String catalog, String schema, String table) throws Exception;

	ForeignKeyInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception;

	String getCatalogName();

	String getSchemaName();
}
