package BelviLin;

/** Reads the connection's table statistics, by table name. */
class StatsReader {
	private final DbConnection connection;
	private final TableStats stats = new TableStats();

	StatsReader(DbConnection connection) {
		this.connection = connection;
	}

	void read() throws ReportException2 {
		for (MetadataResult t : connection.fetchTableStatistics(connection.getCatalogName(), connection.getSchemaName(), "")) {
			stats.put(t.getName(), t);
		}
	}

	TableStats result() {
		return stats;
	}
}
