package BelviLin;

/** Reads the columns of each of the connection's tables. */
class SchemaReader {
	private final DbConnection connection;
	private final TableSchema schema = new TableSchema();

	SchemaReader(DbConnection connection) {
		this.connection = connection;
	}

	void read() throws ReportException2 {
		String catalog = connection.getCatalogName(), name = connection.getSchemaName();
		for (MetadataResult t : connection.fetchTables(catalog, name, "")) {
			schema.put(t.getName(), connection.fetchColumns(catalog, name, t.getName()));
		}
	}

	TableSchema result() {
		return schema;
	}
}
