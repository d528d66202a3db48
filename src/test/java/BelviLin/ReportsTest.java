package BelviLin;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import qbo.QboStandIn;

class ReportsTest {
	static QboStandIn qbo;
	@TempDir
	static Path location;

	@BeforeAll
	static void start() { qbo = QboStandIn.start(0); }

	@AfterAll
	static void stop() { qbo.stop(); }

	/** A context as the engine gives it: the connection, and the parsed statement for a SELECT. */
	static RequestContext context(String sql) throws Exception {
		RequestContext context = new RequestContext();
		context.setObject("connection", new ApiConnection(Map.of("CompanyId", "123", "OAuthAccessToken", "test-token",
				"CustomBaseURL", "http://127.0.0.1:" + qbo.port(), "Location", location.toString())));
		if (sql != null) {
			context.setObject("query", ParsedStatement.parse(sql));
		}
		return context;
	}

	static ResultRow row(String... pairs) {
		ResultRow row = new ResultRow();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		return row;
	}

	static ResultRow find(ResultRow[] rows, String column, String value) {
		return Arrays.stream(rows).filter(r -> value.equals(r.get(column))).findFirst().orElseThrow();
	}

	@Test
	void balanceSheetSchemaAndView() throws Exception {
		ResultRow[] result = context(null).run(new CreateReportSchema(), row("ReportType", "BalanceSheet", "ReportName", "MyBalanceSheet"));
		assertEquals("success", result[0].get("result"));
		String rsd = Files.readString(location.resolve("MyBalanceSheet.rsd"));
		assertTrue(rsd.contains("<attr name=\"Account\" xs:type=\"string\""), rsd);
		assertTrue(rsd.contains("<api:set attr=\"Total\" value=\"[ColumnValue2 | def()]\" />"), rsd);
		assertTrue(rsd.contains("<api:set attr=\"reporttype\" value=\"BalanceSheet\"/>"), rsd);

		ResultRow[] rows = context("SELECT * FROM MyBalanceSheet").run(new ReportRequestHandler(), row("reporttype", "BalanceSheet", "EndDate", "2026-12-31"));
		ResultRow checking = find(rows, "ColumnValue1", "Checking");
		assertEquals("1326.00", checking.get("ColumnValue2"));
		assertEquals("Data", checking.get("RowType"));
		assertEquals("TotalAssets|Bank", checking.get("RowGroup"));
		ResultRow receivable = find(rows, "ColumnValue1", "Total Accounts Receivable");
		assertEquals("600.00", receivable.get("ColumnValue2"));
		assertEquals("Summary", receivable.get("RowType"));
		assertEquals("1926.00", find(rows, "ColumnValue1", "TOTAL LIABILITIES AND EQUITY").get("ColumnValue2"));
	}

	@Test
	void profitAndLossIsReadAsJson() throws Exception {
		context(null).run(new CreateReportSchema(), row("ReportType", "ProfitAndLoss", "ReportName", "MyProfitAndLoss"));
		ResultRow[] rows = context("SELECT * FROM MyProfitAndLoss").run(new ReportRequestHandler(),
				row("reporttype", "ProfitAndLoss", "StartDate", "2026-01-01", "EndDate", "2026-12-31"));
		ResultRow services = find(rows, "Account", "Services");
		assertEquals("500.00", services.get("Total"));
		assertEquals("2", services.get("Account_Id"));
		assertEquals("Data", services.get("RowType"));
		assertEquals("Income", services.get("RowGroup"));
		assertEquals("575.00", find(rows, "Account", "Net Income").get("Total"));
	}

	@Test
	void unknownReportTypeGivesTheServiceError() {
		ReportException2 e = assertThrows(ReportException2.class, () -> context(null).run(new CreateReportSchema(), row("ReportType", "NoSuchReport")));
		assertTrue(e.getMessage().contains("400"), e.getMessage());
	}
}
