package BelviLin;

import java.util.Map;
import java.util.TreeMap;

/**
 * Names the statement can read: the tables and views of the schema (their attributes and columns), the views defined on the
 * connection (name -> SELECT), the sys_* tables and the stored procedures with the operation that runs each.
 */
public class LogicalViewProvider {
	static final String CATALOG = "CData", SCHEMA = "QuickBooksOnline";
	/** Procedures run by ONLINEEXECUTESTOREDPROCEDURE with operationname "qbipp" + name. */
	static final String[] ACTIONS = {"DownloadAttachment", "DownloadNote", "DownloadPDF", "UploadAttachment", "SendInvoice", "SendEstimate",
			"SendSalesReceipt", "SendPurchaseOrder", "SendCreditMemo", "VoidInvoice", "VoidBillPayment", "VoidPayment", "VoidSalesReceipt"};
	/** OAuth procedures run by ONLINEEXECUTEOAUTHOP: name, operationname. */
	static final String[][] OAUTH = {{"GetOAuthAccessToken", "qbippAuth"}, {"RefreshOAuthAccessToken", "qbippAuth"},
			{"GetOAuthAuthorizationURL", "qbippGetUserAuthorizationURL"}, {"DisconnectOAuthAccessToken", "qbippDisconnect"}};
	static final String[] SYS_TABLES = {"CatalogName", "SchemaName", "TableName", "TableType", "Description", "IsInsertable", "IsUpdateable",
			"IsDeletable", "SupportGetDeleted"};
	static final int[] SYS_TABLES_TYPES = {12, 12, 12, 12, 12, 16, 16, 16, 16};
	static final String[] SYS_COLUMNS = {"CatalogName", "SchemaName", "TableName", "ColumnName", "DataTypeName", "DataType", "Length", "NumericPrecision",
			"NumericScale", "IsNullable", "Description", "Ordinal", "IsKey", "IsReadOnly", "IsPseudoColumn"};
	static final int[] SYS_COLUMNS_TYPES = {12, 12, 12, 12, 12, 4, 4, 4, 4, 16, 12, 4, 16, 16, 16};
	static final String[] SYS_PROCEDURES = {"CatalogName", "SchemaName", "ProcedureName", "Description", "ProcedureType"};
	static final int[] SYS_PROCEDURES_TYPES = {12, 12, 12, 12, 12};

	protected final Connection2 connector;
	private final Map<String, String> views = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public LogicalViewProvider(Connection2 connector, Map<String, String> views) {
		this.connector = connector;
		if (views != null) {
			this.views.putAll(views);
		}
	}

	/** The SELECT of a view defined on the connection, or null. */
	public String getView(String name) {
		return views.get(name);
	}

	/** The table's attributes; a clear error when there is no such table or view. */
	public MetadataResult getTable(RequestContext context, String name) throws ReportException2 {
		MetadataResult table = AttributeFormatter.getMetadata(context, name, true);
		if (table == null) {
			throw ErrorFactory.create(0, ErrorCategory.SQL, "The table or view {0} does not exist.", name);
		}
		return table;
	}

	public ColumnInfo[] getColumns(RequestContext context, String name) throws ReportException2 {
		return AttributeFormatter.getColumns(context, name);
	}

	/** A procedure's name as declared, its operation and its operationname; null when there is none. */
	static String[] getProcedure(String name) {
		for (String action : ACTIONS) {
			if (action.equalsIgnoreCase(name)) {
				return new String[] {action, "ONLINEEXECUTESTOREDPROCEDURE", "qbipp" + action};
			}
		}
		for (String[] p : OAUTH) {
			if (p[0].equalsIgnoreCase(name)) {
				return new String[] {p[0], "ONLINEEXECUTEOAUTHOP", p[1]};
			}
		}
		for (String p : (String[]) ConnectorSetup.settings.get(ConnectionProperty.CreateSchemaProcedures)) {
			String proc = p.replaceFirst("(?i)\\.RSB$", "");
			if (proc.equalsIgnoreCase(name)) {
				return new String[] {proc, "ONLINECREATEREPORTSCHEMA", ""};
			}
		}
		return null;
	}

	/** Rows of sys_procedures. */
	static java.util.List<Object[]> procedures() {
		java.util.List<Object[]> rows = new java.util.ArrayList<>();
		for (String action : ACTIONS) {
			rows.add(new Object[] {CATALOG, SCHEMA, action, "Runs " + action + " on QuickBooks Online.", "STOREDPROCEDURE"});
		}
		for (String[] p : OAUTH) {
			rows.add(new Object[] {CATALOG, SCHEMA, p[0], "OAuth: " + p[0] + ".", "STOREDPROCEDURE"});
		}
		for (String p : (String[]) ConnectorSetup.settings.get(ConnectionProperty.CreateSchemaProcedures)) {
			String proc = p.replaceFirst("(?i)\\.RSB$", "");
			rows.add(new Object[] {CATALOG, SCHEMA, proc, "Creates the schema file of a report.", "STOREDPROCEDURE"});
		}
		return rows;
	}

	/** A column of a computed result. */
	static ColumnInfo newColumn(String name, int sqlType) {
		ColumnInfo c = new ColumnInfo(name, name);
		c.sqlType = sqlType;
		c.dataType = null;
		return c;
	}
}
