package BelviLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LeftoverFilesTest {
	private static QueryScanner scan(ConstantRow query) throws Exception {
		QueryScanner s = new QueryScanner();
		s.visitTree(query);
		return s;
	}

	@Test
	void planScanFindsJoinsGroupingAndWindowsAlsoInSubqueries() throws Exception {
		QueryScanner s = scan(ParsedStatement.parse("SELECT c.Id FROM Customers c JOIN Invoices i ON c.Id = i.CustomerRef").getSelect());
		assertTrue(s.isJoinFound());
		assertFalse(s.isGroupByFound());
		s = scan(ParsedStatement.parse("SELECT n FROM (SELECT Name n FROM Customers GROUP BY Name) t").getSelect());
		assertTrue(s.isGroupByFound());
		assertFalse(s.isJoinFound() || s.isWindowFound());
		ConstantRow q = ParsedStatement.parse("SELECT COUNT(*) FROM Customers").getSelect();
		((FunctionCall) q.getColumns().get(0).getExpression()).window = new ColumnWindow();
		assertTrue(scan(q).isWindowFound());
	}

	@Test
	void nameFilterKeepsTheCharacterClassAndCutsAtMaxLength() {
		CharacterClassFilter f = new CharacterClassFilter("[A-Za-z0-9_]{1,8}");
		assertEquals("___My_Re", f.filter("../My Report"));
		assertEquals("a_b", new CharacterClassFilter("[^ ]{3}").filter("a b c"));
		assertEquals("ab", new CharacterClassFilter("[a-c]").filter("a-b!"));
	}
}
