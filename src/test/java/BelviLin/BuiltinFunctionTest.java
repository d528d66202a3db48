package BelviLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import org.junit.jupiter.api.Test;

class BuiltinFunctionTest {
	private final EvalContext ctx = new EvalContext(false, Map.of("DefaultColumnSize", 10));

	private Object eval(String name, Object... args) throws Exception {
		return FunctionRegistry.get(name).evaluate(ctx, args);
	}

	@Test
	void mathFunctions() throws Exception {
		assertEquals(4.0, eval("SQRT", 16));
		assertEquals(4.0, eval("sqrt", "16"));
		assertNull(eval("SQRT", -1));
		assertEquals(-1, eval("SIGN", -2.5));
		assertEquals(2.0, eval("LOG10", 100));
	}

	@Test
	void stringFunctions() throws Exception {
		assertEquals(3, eval("LEN", "abc"));
		assertEquals("bc", eval("RIGHT", "abc", 2));
		assertEquals("ababab", eval("REPLICATE", "ab", 3));
		assertEquals("x", eval("TRIM", "BOTH", " x "));
		assertEquals("x ", eval("TRIM", "LEADING", " x "));
		assertEquals(2, eval("PATINDEX", "%b%", "abc"));
		assertEquals(1, eval("STARTSWITH", "Abc", "ab"));
		assertEquals(2, ((byte[]) eval("TEXT_ENCODE", "é", "UTF-8")).length);
		ReportException2 e = assertThrows(ReportException2.class, () -> eval("REPLICATE", "ab", 11));
		assertTrue(e.getMessage().contains("greater than the max column size (10)"));
	}

	@Test
	void dateFunctions() throws Exception {
		assertEquals(2024, eval("YEAR", "2024-03-05"));
		assertEquals("March", eval("MONTHNAME", "2024-03-05"));
		assertEquals(737790, eval("TO_DAYS", "2020-01-01"));
		assertEquals(2021, ((DateHelper) eval("STRTODATE", "05/03/2021", "dd/MM/yyyy")).getYear());
		assertTrue(eval("GETDATE") instanceof DateHelper);
	}

	@Test
	void nullArgumentGivesNull() throws Exception {
		assertNull(eval("SQRT", (Object) null));
		assertNull(eval("LEN", (Object) null));
		assertNull(eval("RIGHT", "abc", null));
		assertNull(eval("REPLICATE", null, 2));
		assertNull(eval("YEAR", (Object) null));
	}

	@Test
	void wrongArgumentCountAndUnknownName() {
		ReportException2 e = assertThrows(ReportException2.class, () -> eval("SQRT", 1, 2));
		assertEquals("The function SQRT takes 1 argument(s), but 2 were given.", e.getMessage());
		e = assertThrows(ReportException2.class, () -> eval("TRIM"));
		assertTrue(e.getMessage().contains("takes 1 to 3 argument(s), but 0 were given"));
		assertNull(FunctionRegistry.get("NO_SUCH_FUNCTION"));
	}
}
