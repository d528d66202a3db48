package BelviLin;

/**
 * A report view that ONLINEREPORT (ReportTable) reads: the subclass gives the view's attributes and columns, and
 * writeColumns writes them as a schema file (.rsd) that ResourceReader reads back (attr per column, input per pseudo column).
 */
public abstract class ReportTableBase {
	protected RequestContext context;
	protected ApiConnection connection;

	protected abstract MetadataResult getTableDefinition(String catalog, String schema, String tableName) throws ReportException2;

	protected abstract ColumnInfo[] getColumnDefinitions(String catalog, String schema, String tableName) throws ReportException2;

	protected void writeColumns(StringBuilder out) throws ReportException2 {
		MetadataResult table = getTableDefinition(connection.getCatalogName(), connection.getSchemaName(), null);
		out.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.cdata.com/ns/rsbtemplate/2\" xmlns:other=\"http://apiscript.com/ns?v1\">\r\n\r\n");
		out.append("  <api:info title=\"").append(StringUtils.xmlEscape(table.getName())).append("\" desc=\"").append(StringUtils.xmlEscape(table.getDescription())).append('"');
		for (String name : table.keys()) {
			out.append(' ').append(name).append("=\"").append(StringUtils.xmlEscape(table.get(name))).append('"');
		}
		out.append(">\r\n");
		for (ColumnInfo c : getColumnDefinitions(table.catalog, table.schema, table.getName())) {
			out.append("    <").append(c.pseudoColumn ? "input" : "attr").append(" name=\"").append(StringUtils.xmlEscape(c.label)).append("\" xs:type=\"")
					.append(c.dataType).append('"').append(AttributeFormatter.format(c.sqlType, c.columnSize, c.precision, c.scale))
					.append(" readonly=\"true\" desc=\"").append(StringUtils.xmlEscape(c.description)).append('"');
			c.getOtherProperties().forEach((k, v) -> {
				if (k.startsWith("other:")) {
					out.append(' ').append(k).append("=\"").append(StringUtils.xmlEscape(v)).append('"');
				}
			});
			out.append(" />\r\n");
		}
		out.append("  </api:info>\r\n\r\n  <api:script method=\"GET\">\r\n    <api:call op=\"quickbooksonlineadoOnlineReport\">\r\n      <api:push />\r\n    </api:call>\r\n  </api:script>\r\n</api:script>\r\n");
	}
}
