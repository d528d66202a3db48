package BelviLin;

/** SHOW what: the query on the database's connection that answers it, and the names of its result columns. */
class ColumnDefinitions {
	static String[] query(String what, String database) throws ReportException2 {
		switch (what.toUpperCase()) {
		case "DATABASES":
		case "SCHEMAS":
			return new String[] { "SELECT SCHEMA_NAME FROM SCHEMATA", "Database" };
		case "TABLES":
			return new String[] { "SELECT TableName FROM sys_tables", "Tables_in_" + database };
		case "FULL TABLES":
			return new String[] { "SELECT TableName, TableType FROM sys_tables", "Tables_in_" + database, "Table_type" };
		case "VARIABLES":
			return new String[] { "SELECT VARIABLE_NAME, VARIABLE_VALUE FROM GLOBAL_VARIABLES", "Variable_name", "Value" };
		case "STATUS":
			return new String[] { "SELECT VARIABLE_NAME, VARIABLE_VALUE FROM GLOBAL_STATUS", "Variable_name", "Value" };
		default:
			throw ErrorFactory.create(0, ErrorCategory.SQL, "SHOW {0} is not supported.", what);
		}
	}

	public static Column[] resolve(String database, String what) throws ReportException2 {
		String[] q = query(what, database);
		Column[] columns = new Column[q.length - 1];
		for (int i = 1; i < q.length; i++) {
			columns[i - 1] = new Column(q[i], 253);
		}
		return columns;
	}
}
