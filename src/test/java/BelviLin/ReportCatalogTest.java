package BelviLin;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ReportCatalogTest {
	@Test
	void findsReportByNameAndMapsInputsToParameters() throws Exception {
		ReportDefinition def = ReportCatalog.getReportDefinition("BalanceSheetSummary");
		assertEquals("BalanceSheetSummary", def.getCode());
		assertEquals("Balance Sheet Summary", def.getDisplayName());
		assertArrayEquals(new String[]{ "DateMacro", "StartDate", "EndDate" }, def.getFilterMappings().get(0));
		assertEquals("start_date", ReportCatalog.toColumnName(StringUtils.normalize("StartDate")));
	}

	@Test
	void unknownReportOrColumnIsADataSourceError() {
		ReportException2 e = assertThrows(ReportException2.class, () -> ReportCatalog.getReportDefinition("NoSuchReport"));
		assertTrue(e.getMessage().contains("Invalid Report Type: NoSuchReport"));
		assertThrows(ReportException2.class, () -> ReportCatalog.toColumnName("nosuchcolumn"));
	}
}
