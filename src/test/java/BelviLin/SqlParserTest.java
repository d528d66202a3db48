package BelviLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SqlParserTest {
	private static final String[] STATEMENTS = {
			"SELECT DISTINCT c.Id, c.[Display Name] AS name, COUNT(*) n FROM Customers AS c LEFT OUTER JOIN Invoices i ON c.Id = i.CustomerId"
					+ " WHERE c.Balance >= 10 AND (c.Name LIKE 'A%' OR c.Id IN (1, 2)) GROUP BY c.Id HAVING COUNT(DISTINCT i.Id) > 1 ORDER BY name DESC LIMIT 10 OFFSET 5",
			"SELECT Id FROM Customers WHERE Id IN (SELECT CustomerId FROM Invoices WHERE Balance BETWEEN 1 AND 5) UNION ALL SELECT Id FROM Vendors ORDER BY Id",
			"select * from (select a, b from t) s, u where s.a is not null and u.* = (select max(x) from v)",
			"INSERT INTO Customers (DisplayName, Balance) VALUES ('O''Brien', -1.5)",
			"UPDATE Customers SET DisplayName = 'x', Active = TRUE WHERE Id = ?",
			"DELETE FROM Customers WHERE NOT Id = '5'",
			"GETDELETED FROM Customers WHERE Id = '5'",
			"EXEC CreateReportSchema @ReportType = 'ProfitAndLoss', @Out = ?",
			"CHECKCACHE Customers AGAINST Customers2 WITH REPAIR SKIP DELETED START '2024-01-01'",
			"CREATE DATABASE qbo Url = 'x', Version = '1'",
			"CREATE USER IF NOT EXISTS 'bob'@'localhost' IDENTIFIED BY 'pw'",
			"ALTER TABLE Customers ADD Notes VARCHAR(200), ADD Score DECIMAL(10, 2)",
			"ALTER TABLE Customers ADD CONSTRAINT ck CHECK (Balance >= 0)",
			"ALTER TABLE Invoices ADD FOREIGN KEY (CustomerId) REFERENCES Customers (Id)",
			"SHOW GLOBAL VARIABLES LIKE 'version%'",
			"SET @x = 1, NAMES utf8mb4 COLLATE utf8mb4_bin, GLOBAL autocommit = 1",
			"USE [qbo db]"};

	private static String print(String sql) throws Exception {
		return ParsedStatement.parse(sql).toString();
	}

	private static Expression where(String condition) throws Exception {
		return ParsedStatement.parse("SELECT a FROM t WHERE " + condition).getFilter();
	}

	@Test
	void everyKindPrintsTextThatParsesToTheSameText() throws Exception {
		for (String sql : STATEMENTS) {
			String once = print(sql);
			assertEquals(once, print(once), sql);
		}
		assertEquals("SELECT * FROM (SELECT a, b FROM t) AS s, u WHERE s.a IS NOT NULL AND u.* = (SELECT max(x) FROM v)", print(STATEMENTS[2]));
		assertEquals(StatementType.ADD_COLUMN, ParsedStatement.parse(STATEMENTS[11]).getType());
	}

	@Test
	void badStatementGivesErrorWithPosition() {
		ReportException2 e = assertThrows(ReportException2.class, () -> ParsedStatement.parse("SELECT a FROM WHERE x = 1"));
		assertEquals("Expected a name but found WHERE at position 15", e.getMessage());
		e = assertThrows(ReportException2.class, () -> ParsedStatement.parse("SELECT 'abc FROM t"));
		assertEquals("Unterminated string at position 8", e.getMessage());
		e = assertThrows(ReportException2.class, () -> ParsedStatement.parse("CHECKCACHE t SKIP NOTHING"));
		assertEquals("Invalid token: NOTHING at position 19", e.getMessage());
		ParsedStatement[] all = ParsedStatement.parseAll("USE qbo; SELECT FROM t", DialectBase.getInstance());
		assertEquals("USE qbo", all[0].getSql());
		assertTrue(all[1].getError().getMessage().endsWith("at position 17"));
	}

	@Test
	void andBindsBeforeOrAndNotBeforeAnd() throws Exception {
		CompositeExpression or = (CompositeExpression) where("a = 1 OR b = 2 AND NOT c = 3");
		assertEquals(CompositeOperator.Or, or.getOperator());
		CompositeExpression and = (CompositeExpression) or.getRight();
		assertEquals(CompositeOperator.And, and.getOperator());
		assertEquals(CompositeOperator.Not, ((CompositeExpression) and.getRight()).getOperator());
		assertEquals("(a = 1 OR b = 2) AND c = 3", where("(a = 1 OR b = 2) AND c = 3").toString());
		assertEquals("a = 1 OR b = 2 AND c = 3", where("a = 1 OR (b = 2 AND c = 3)").toString());
	}

	@Test
	void predicates() throws Exception {
		assertEquals("x >= 1 AND x <= 5", where("x BETWEEN 1 AND 5").toString());
		assertEquals("NOT (x >= 1 AND x <= 5)", where("x NOT BETWEEN 1 AND 5").toString());
		ComparisonExpression in = (ComparisonExpression) where("x NOT IN (1, 'a')");
		assertEquals(ComparisonOperator.NOT_IN, in.getOperator());
		assertEquals(2, ((ListLiteral) in.getRight()).getElements().size());
		assertEquals("NOT x LIKE 'a%'", where("x NOT LIKE 'a%'").toString());
		assertEquals(ComparisonOperator.IS, ((ComparisonExpression) where("x IS NULL")).getOperator());
		assertEquals(LiteralType.NULL, ((Literal) ((ComparisonExpression) where("x IS NOT NULL")).getRight()).getType());
		assertTrue(where("x IN (SELECT y FROM u)") instanceof ExpressionNode);
	}

	@Test
	void quotedNamesAndStrings() throws Exception {
		ParsedStatement s = ParsedStatement.parse("SELECT [a b], \"c\", `d`, 'it''s' FROM [my]]table] WHERE [select] = 1");
		ExpressionList<ResolvedExpression> columns = s.getColumns();
		assertEquals("a b", columns.get(0).getName());
		assertEquals("c", columns.get(1).getName());
		assertEquals("d", columns.get(2).getName());
		assertEquals("it's", ((Literal) columns.get(3).getExpression()).getValue());
		assertEquals("my]table", s.getTableName());
		assertEquals("SELECT [a b], c, d, 'it''s' FROM [my]]table] WHERE [select] = 1", s.toString());
	}

	@Test
	void cloneIsDeepAndUserStatementsAreMaskedForLogs() throws Exception {
		SelectStatementNode select = (SelectStatementNode) ParsedStatement.parse("SELECT a FROM t WHERE a = 1 ORDER BY a").getStatement();
		SelectStatementNode copy = (SelectStatementNode) select.clone();
		copy.setWhere(null);
		copy.getOrderBy().clear();
		assertNotNull(select.getWhere());
		assertEquals("SELECT a FROM t WHERE a = 1 ORDER BY a", select.toString());
		assertNull(copy.getWhere());
		Node user = ParsedStatement.parse("CREATE USER bob IDENTIFIED BY 'secret'").getStatement();
		assertEquals("CREATE USER bob IDENTIFIED BY '*****'", DialectBase.getInstance().toSql(user));
	}
}
