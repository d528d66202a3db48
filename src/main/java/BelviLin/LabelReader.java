package BelviLin;

import java.util.List;

/** Reads the names of the connection's tables and views into a list. */
class LabelReader {
	private final DbConnection connection;
	private final List<String> labels;

	LabelReader(DbConnection connection, List<String> labels) {
		this.connection = connection;
		this.labels = labels;
	}

	void read() throws ReportException2 {
		for (MetadataResult t : connection.fetchTables(connection.getCatalogName(), connection.getSchemaName(), "")) {
			labels.add(t.getName());
		}
	}
}
