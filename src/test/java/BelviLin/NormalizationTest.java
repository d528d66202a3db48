package BelviLin;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class NormalizationTest {
	private static String norm(String sql, String options) throws Exception {
		ParsedStatement s = ParsedStatement.parse(sql);
		NormalizationStage.run(s, new Connection2(Map.of()), options == null ? null : NormalizationOptionSet.parse(options));
		return SqlFormatter.getInstance().format(s.getStatement());
	}

	@Test
	void orBecomesInWhenTheDriverOptionIsSet() throws Exception {
		String sql = "SELECT Id FROM Customers WHERE DisplayName = 'A' OR DisplayName = 'B'";
		ParsedStatement s = ParsedStatement.parse(sql);
		NormalizationStage.run(s, new Connection2(Map.of())); // ConnectorSetup's NormalizationOptions
		assertEquals("SELECT Id FROM Customers WHERE DisplayName IN ('A', 'B')", s.toString());
		assertEquals(sql, norm(sql, null));
		assertEquals("SELECT Id FROM t WHERE (a IN (1, 3) OR b = 2) AND c = 4",
				norm("SELECT Id FROM t WHERE (a = 1 OR b = 2 OR a = 3) AND c = 4", "ReplaceOrLogicalOperatorWithInClause"));
	}

	@Test
	void defaultRewrites() throws Exception {
		assertEquals("SELECT COUNT_DISTINCT(CustomerRef) AS n FROM Invoices", norm("SELECT COUNT(DISTINCT CustomerRef) n FROM Invoices", null));
		assertEquals("SELECT Id AS x, DisplayName AS x1 FROM Customers", norm("SELECT Id x, DisplayName x FROM Customers", null));
		assertEquals("SELECT s.DisplayName AS x FROM Customers AS s WHERE s.DisplayName > 'B' AND Active = 'true'",
				norm("SELECT x FROM (SELECT DisplayName x FROM Customers WHERE Active = 'true') s WHERE x > 'B'", null));
		assertEquals("SELECT q0.* FROM (SELECT a.Id, b.Total FROM Customers AS a LEFT JOIN Invoices AS b ON a.Id = b.CustomerRef"
				+ " UNION SELECT a.Id, b.Total FROM Customers AS a RIGHT JOIN Invoices AS b ON a.Id = b.CustomerRef) AS q0",
				norm("SELECT a.Id, b.Total FROM Customers a FULL JOIN Invoices b ON a.Id = b.CustomerRef", null));
	}

	@Test
	void distinctLimit() throws Exception {
		String sql = "SELECT DISTINCT DisplayName FROM Customers LIMIT 2";
		assertEquals("SELECT * FROM (SELECT DISTINCT DisplayName FROM Customers) AS NESTED_QUERY1 LIMIT 2", norm(sql, "DistinctLimitNormalizer"));
		QueryPlan plan = new QueryPlanner().plan(new PlannerContext(ParsedStatement.parse(sql).getSelect(), null, null));
		assertFalse(plan.isLimitPushed());
		assertEquals("SELECT * FROM Customers", plan.getQueries().get(0).toString());
	}

	@Test
	void plannerPushesWhatTheSourceSupportsAndChunksInLists() throws Exception {
		QueryPlanner p = new QueryPlanner() {
			@Override
			protected Object getRestriction(ComparisonExpression e, Expression2 t, String column) {
				return new InListRestriction(InListRestriction.Kind.RestrictedIn, 2);
			}

			@Override
			protected boolean supportsColumn(ResolvedExpression c, Binding b) {
				return "COUNT".equals(c.getName());
			}
		};
		QueryPlan plan = p.plan(new PlannerContext(ParsedStatement.parse(
				"SELECT Id FROM Customers WHERE Id IN (1, 2, 3) AND UPPER(Name) = 'A' ORDER BY Name LIMIT 5").getSelect(), null, null));
		assertEquals("UPPER(Name) = 'A'", plan.getResidual().toString());
		assertFalse(plan.isOrderPushed() || plan.isLimitPushed());
		assertEquals(List.of("SELECT * FROM Customers WHERE Id IN (1, 2)", "SELECT * FROM Customers WHERE Id IN (3)"),
				plan.getQueries().stream().map(Object::toString).toList());
		plan = p.plan(new PlannerContext(ParsedStatement.parse("SELECT COUNT(*) FROM Invoices WHERE Total > 5").getSelect(), null, null));
		assertTrue(plan.isCountPushed() && plan.getResidual() == null);
	}

	@Test
	void dateLiterals() throws Exception {
		LocalDate today = LocalDate.now();
		assertEquals("SELECT Id FROM Invoices WHERE TxnDate >= '" + today.minusDays(30) + "' AND TxnDate < '" + today.plusDays(1) + "'",
				norm("SELECT Id FROM Invoices WHERE TxnDate = L_LAST_N_DAYS(30)", null));
		Exception e = assertThrows(ReportException2.class, () -> norm("SELECT Id FROM Invoices WHERE TxnDate = L_LAST_N_DAYS(0)", null));
		assertEquals("Invalid parameter in literal 'L_LAST_N_DAYS'", e.getMessage());
	}

	@Test
	void varianceAndStandardDeviationPerGroup() throws Exception {
		NumericFunctionBase var = NumericFunctionBase.create("VAR"), stdevp = NumericFunctionBase.create("STDEVP");
		CalcRowSet a = new CalcRowSet(), b = new CalcRowSet();
		for (Object v : new Object[] { 2, 4, 4, 4, 5, 5, 7, 9 }) {
			var.add(a, 0, v);
			stdevp.add(a, 1, v);
		}
		var.add(b, 0, 1.5);
		var.add(b, 0, null);
		assertEquals(32.0 / 7, (Double) var.result(a, 0), 1e-12);
		assertEquals(2.0, (Double) stdevp.result(a, 1), 1e-12);
		assertNull(var.result(b, 0));
	}
}
