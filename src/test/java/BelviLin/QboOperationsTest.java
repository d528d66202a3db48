package BelviLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import qbo.QboStandIn;

class QboOperationsTest {
	static QboStandIn qbo;

	@BeforeAll
	static void start() { qbo = QboStandIn.start(0); }

	@AfterAll
	static void stop() { qbo.stop(); }

	/** A request row as OAuthConfigurator leaves it, plus name/value pairs ("name#" appends). */
	static ResultRow request(String... pairs) {
		ResultRow row = new ResultRow();
		row.put("CustomBaseURL", "http://127.0.0.1:" + qbo.port());
		row.put("realmid", "123");
		row.put("token", "test-token");
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		return row;
	}

	static ResultRow[] run(RequestContext context, BatchAware op, String... pairs) throws ReportException2 {
		return context.run(op, request(pairs));
	}

	@Test
	void operationsAgainstTheStandIn() throws Exception {
		RequestContext context = new RequestContext();
		ResultRow[] customers = run(context, new QueryRequestHandler(), "entityname", "Customer", "query", "SELECT * FROM Customer ORDERBY Id MAXRESULTS 2");
		assertEquals(2, customers.length);
		assertEquals("Amy's Bird Sanctuary", customers[0].get("DisplayName"));
		assertEquals("2", customers[1].get("Id"));
		assertEquals("2", customers[1].get("maxResults"));

		ResultRow[] created = run(context, new EntityPostRequest(), "entityname", "Customer", "property#", "DisplayName", "propertyvalue#", "Pine Nursery",
				"property#", "PrimaryEmailAddr_Address", "propertyvalue#", "pine@nursery.example");
		assertEquals(1, created.length);
		assertEquals("4", created[0].get("Id"));
		assertEquals("true", created[0].get("Success"));
		assertEquals("pine@nursery.example", created[0].get("PrimaryEmailAddr_Address"));

		assertEquals("true", run(context, new EntityDeleteOperation(), "entityname", "Invoice", "id", "2")[0].get("Success"));
		String syncToken = run(context, new QueryRequestHandler(), "entityname", "Invoice", "query", "SELECT * FROM Invoice WHERE Id = '1'")[0].get("SyncToken");
		assertEquals("Success", run(context, new VoidInvoiceOperation(), "InvoiceId", "1", "SyncToken", syncToken)[0].get("status"));

		String pdf = run(context, new DownloadPdfOperation(), "TxnType", "Invoice", "TxnId", "1")[0].get("Base64EncodedData");
		assertTrue(new String(Base64.getDecoder().decode(pdf), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

		context.setObject("stream:content", new ByteArrayInputStream("seed order".getBytes(StandardCharsets.UTF_8)));
		ResultRow uploaded = run(context, new AttachmentUploader(), "FileName", "order.txt", "ContentType", "text/plain",
				"AttachableRef_EntityRef_Type", "Invoice", "AttachableRef_EntityRef_Value", "1")[0];
		assertEquals("Success", uploaded.get("Result"));
		assertEquals("Invoice", uploaded.get("AttachableRef_EntityRef_Type"));
		ResultRow downloaded = run(context, new AttachmentDownloadTask(), "AttachmentId", uploaded.get("Id"))[0];
		assertEquals("order.txt", downloaded.get("FileName"));
		assertEquals("seed order", new String(Base64.getDecoder().decode(downloaded.get("Base64EncodedData")), StandardCharsets.UTF_8));
	}

	@Test
	void badTokenGivesTheServiceError() {
		ResultRow row = request("entityname", "Customer", "query", "SELECT * FROM Customer");
		row.put("token", "expired-token");
		ReportException2 e = assertThrows(ReportException2.class, () -> new RequestContext().run(new QueryRequestHandler(), row));
		assertTrue(e.getMessage().contains("AuthenticationFailed"), e.getMessage());
	}
}
