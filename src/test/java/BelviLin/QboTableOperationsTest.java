package BelviLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import qbo.QboStandIn;

class QboTableOperationsTest {
	static QboStandIn qbo;

	@BeforeAll
	static void start() { qbo = QboStandIn.start(0); }

	@AfterAll
	static void stop() { qbo.stop(); }

	/** Runs the operation ConnectorSetup registers under the name as the engine does: input row, attributes connection, query, PageProvider. */
	static ResultRow[] run(String op, String sql, String... input) throws Exception {
		ApiConnection connection = new ApiConnection(Map.of("CompanyId", "123", "OAuthAccessToken", "test-token", "PageSize", "1",
				"IncludeCustomFields", "true", "CustomBaseURL", "http://127.0.0.1:" + qbo.port()));
		RequestContext context = new RequestContext();
		context.setObject("connection", connection);
		context.setObject("query", sql == null ? null : ParsedStatement.parse(sql));
		OffsetPageProvider pages = new OffsetPageProvider();
		context.setObject("PageProvider", pages);
		ResultRow row = new ResultRow();
		for (int i = 0; i < input.length; i += 2) {
			row.put(input[i], input[i + 1]);
		}
		BatchAware operation = (BatchAware) ConnectorSetup.classByName.get("RSSBUS.QUICKBOOKSONLINEADOOPS." + op).getDeclaredConstructor().newInstance();
		try {
			return context.run(operation, row);
		} finally {
			nextPage = pages.next;
		}
	}
	static String nextPage;

	/** ONLINESEARCH page after page, as the engine pages: again with rows@next = the position the PageProvider was given. */
	static ResultRow[] search(String sql) throws Exception {
		java.util.ArrayList<ResultRow> all = new java.util.ArrayList<>();
		String next = "";
		do {
			ResultRow[] page = run("ONLINESEARCH", sql, "rows@next", next);
			all.addAll(Arrays.asList(page));
			next = nextPage;
		} while (next != null);
		return all.toArray(new ResultRow[0]);
	}

	static String[] names(ResultRow[] rows) { return Arrays.stream(rows).map(r -> r.get("DisplayName")).toArray(String[]::new); }

	@Test
	void searchPushesCriteriaAndPages() throws Exception {
		ResultRow[] rows = search("SELECT Id, DisplayName FROM Customers WHERE DisplayName LIKE 'A%' ORDER BY DisplayName LIMIT 2");
		assertArrayEquals(new String[] {"Amy's Bird Sanctuary"}, names(rows));
		rows = search("SELECT Id, DisplayName FROM Customers ORDER BY DisplayName LIMIT 2");
		assertArrayEquals(new String[] {"Amy's Bird Sanctuary", "Bill's Windsurf Shop"}, names(rows));
		rows = search("SELECT Id, DisplayName FROM Customers WHERE DisplayName < 'D' ORDER BY DisplayName DESC LIMIT 2");
		assertArrayEquals(new String[] {"Bill's Windsurf Shop", "Amy's Bird Sanctuary"}, Arrays.copyOf(names(rows), 2));
	}

	@Test
	void addUpdateDeleteChangeTheData() throws Exception {
		String id = run("ONLINEADD", "INSERT INTO Customers (DisplayName, GivenName) VALUES ('Zed Nursery', 'Zed')")[0].get("Id");
		assertFalse(StringUtils.isEmpty(id));
		assertEquals("Zed", run("ONLINESEARCH", "SELECT * FROM Customers WHERE Id = '" + id + "'")[0].get("GivenName"));
		run("ONLINEUPDATE", "UPDATE Customers SET GivenName = 'Zoe' WHERE Id = '" + id + "'");
		assertEquals("Zoe", run("ONLINESEARCH", "SELECT * FROM Customers WHERE Id = '" + id + "'")[0].get("GivenName"));
		// JSON: a tax code through TaxService, an employee
		assertEquals("Garden Tax", run("ONLINEJSONADD", "INSERT INTO TaxCodes (Name, TaxRateName, RateValue, TaxAgencyId, TaxApplicableOn) VALUES ('Garden Tax', 'Garden Rate', '5', '1', 'Sales')")[0].get("TaxCode"));
		assertEquals(1, run("ONLINESEARCH", "SELECT * FROM TaxCodes WHERE Name = 'Garden Tax'").length);
		run("ONLINEJSONUPDATE", "UPDATE Employees SET GivenName = 'Em' WHERE Id = '1'");
		assertEquals("Em", run("ONLINESEARCH", "SELECT * FROM Employees WHERE Id = '1'")[0].get("GivenName"));
		run("ONLINEDELETE", "DELETE FROM Invoices WHERE Id = '2'");
		assertEquals(0, run("ONLINESEARCH", "SELECT * FROM Invoices WHERE Id = '2'").length);
		ResultRow[] deleted = run("GETDELETED", "GETDELETED FROM Invoices");
		assertTrue(Arrays.stream(deleted).anyMatch(r -> r.get("Id").equals("2")));
		ReportException2 e = assertThrows(ReportException2.class, () -> run("ONLINEDELETE", "DELETE FROM Customers WHERE Id = '1'"));
		assertTrue(e.getMessage().contains("Hard delete is not supported"), e.getMessage());
	}

	@Test
	void listsTablesAndColumns() throws Exception {
		ResultRow[] tables = run("LISTTABLES", null);
		assertTrue(Arrays.stream(tables).anyMatch(r -> r.get("TableName").equals("Invoices")));
		// a custom field on the first invoice (what LISTCOLUMNS samples), set through the request layer
		ResultRow update = new ResultRow();
		for (String p : new String[] {"CustomBaseURL=http://127.0.0.1:" + qbo.port(), "realmid=123", "token=test-token", "entityname=Invoice", "id=1", "isNormalUpdate=true",
				"property#=CustomField_DefinitionId", "propertyvalue#=1", "property#=CustomField_Name", "propertyvalue#=Crew", "property#=CustomField_Type",
				"propertyvalue#=StringType", "property#=CustomField_StringValue", "propertyvalue#=Alpha"}) {
			update.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		}
		new RequestContext().run(new BatchXmlRequest(), update);
		ResultRow[] columns = run("LISTCOLUMNS", null, "tableName", "Invoices");
		assertTrue(Arrays.stream(columns).anyMatch(r -> r.get("ColumnName").equals("DocNumber") && r.get("IsKey").equals("false")));
		assertTrue(Arrays.stream(columns).anyMatch(r -> r.get("ColumnName").equals("Crew") && r.get("Description").equals("Custom Field Crew")));
	}

	@Test
	void schemaFileInLocationDescribesAGeneratedView(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
		java.nio.file.Files.writeString(dir.resolve("BS.rsd"), "<api:script xmlns:api=\"a\"><api:info title=\"BS\" other:CountSupportedServerside=\"False\">"
				+ "<attr name=\"ColumnValue1\" xs:type=\"string\" readonly=\"true\"/><input name=\"StartDate\" xs:type=\"date\"/></api:info>"
				+ "<api:set attr=\"reporttype\" value=\"BalanceSheet\"/></api:script>");
		ApiConnection connection = new ApiConnection(Map.of("Location", dir.toString()));
		MetadataResult view = AttributeFormatter.getMetadata(connection, "BS", true);
		assertEquals("VIEW", view.getType());
		assertEquals("BalanceSheet", view.get("other:reporttype"));
		assertEquals("False", view.get("CountSupportedServerside"));
		ColumnInfo[] columns = AttributeFormatter.getColumns(connection, "BS");
		assertEquals("ColumnValue1", columns[0].getName());
		assertTrue(columns[0].isReadOnly() && columns[1].isPseudoColumn());
		assertThrows(ReportException2.class, () -> AttributeFormatter.getMetadata(connection, "Nope", true));
	}
}
