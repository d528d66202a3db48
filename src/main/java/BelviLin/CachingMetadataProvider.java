/*
 * Answers metadata lookups for a Connection2 by fetching from it once and caching the result.
 * Column lists and table lists sit in two Hashtables keyed by CacheKeys.create over catalog,
 * schema and table name, while catalog and schema names are cached lazily in fields. getTables and
 * getTableStatistics write to the same table cache under the same key form. clearCache empties
 * both caches and both names, so the next call of each getter fetches from the delegate again.
 */
package BelviLin;

import java.util.Hashtable;

final class CachingMetadataProvider implements ColumnContext {
    private final Connection2 delegate;
    private String catalogName;
    private String schemaName;
    private Hashtable<String, ColumnList> columnCache = new Hashtable<String, ColumnList>();
    private Hashtable<String, TableInfoList> tableCache = new Hashtable<String, TableInfoList>();

    public CachingMetadataProvider(Connection2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public ColumnInfo[] getColumns(String catalogName, String schemaName, String tableName) throws Exception {
        String key = CacheKeys.create(catalogName, schemaName, tableName);
        // Column lists are cached whatever they hold, empty ones included, so a repeated call for
        // the same key does not reach the delegate again until clearCache runs.
        if (!columnCache.containsKey(key)) {
            columnCache.put(key, new ColumnList(delegate.fetchColumns(catalogName, schemaName, tableName)));
        }

        return columnCache.get(key).getColumns();
    }

    @Override
    public MetadataResult[] getTables(String catalogName, String schemaName, String tableName) throws Exception {
        String key = CacheKeys.create(catalogName, schemaName, tableName);
        if (!tableCache.containsKey(key)) {
            MetadataResult[] tables = new MetadataResult[0];
            // An ApiConnection is asked through listTables, whose wrapper is unpacked with
            // getItems; any other delegate is asked through fetchTables.
            if (delegate instanceof ApiConnection) {
                tables = ((ApiConnection) delegate).listTables(catalogName, schemaName, tableName).getItems();
            } else {
                tables = delegate.fetchTables(catalogName, schemaName, tableName);
            }

            // Null and empty results are returned without being cached, so the next call for the
            // same key queries the delegate again.
            if (tables == null) {
                return new MetadataResult[0];
            }

            if (tables.length == 0) {
                return tables;
            }

            tableCache.put(key, new TableInfoList(tables));
        }

        return tableCache.get(key).getItems();
    }

    @Override
    public MetadataResult[] getTableStatistics(String catalog, String schema, String tableName) throws Exception {
        String key = CacheKeys.create(catalog, schema, tableName);
        // Reads and fills the same table cache as getTables under the same key form, so for equal
        // keys whichever method runs first decides the cached entry.
        if (!tableCache.containsKey(key)) {
            MetadataResult[] tables = new MetadataResult[0];
            if (delegate instanceof ApiConnection) {
                tables = ((ApiConnection) delegate).listTableStatistics(catalog, schema, tableName).getItems();
            } else {
                tables = delegate.fetchTableStatistics(catalog, schema, tableName);
            }

            if (tables == null) {
                return new MetadataResult[0];
            }

            if (tables.length == 0) {
                return tables;
            }

            tableCache.put(key, new TableInfoList(tables));
        }

        return tableCache.get(key).getItems();
    }

    @Override
    public ForeignKeyInfo[] getProcedureColumns(String catalogName, String schemaName, String procedureName)
            throws Exception {
        return new ForeignKeyInfo[0];
    }

    @Override
    public String getCatalogName() {
        // Fetched from the delegate on first use; a null answer is not remembered, so each call
        // asks again until a non-null name comes back.
        if (catalogName == null) {
            catalogName = delegate.getCatalogName();
        }

        return catalogName;
    }

    @Override
    public String getSchemaName() {
        if (schemaName == null) {
            schemaName = delegate.getSchemaName();
        }

        return schemaName;
    }

    public void clearCache() {
        tableCache.clear();
        columnCache.clear();
        catalogName = null;
        schemaName = null;
    }
}
