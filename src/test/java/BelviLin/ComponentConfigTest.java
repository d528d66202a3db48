package BelviLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ComponentConfigTest {
	private static DelimiterSet x12() {
		DelimiterSet d = new DelimiterSet();
		d.setSegmentTerminator('~');
		d.setDataElementSeparator('*');
		d.setComponentSeparator(':');
		d.setRepetitionSeparator('^');
		return d;
	}

	@Test
	void delimitersInAValueAreReleasedOrRefused() {
		DelimiterSet d = x12();
		eeiStatusException e = assertThrows(eeiStatusException.class, () -> d.escapeDelimiters("A*B", new StringBuilder()));
		assertTrue(e.getMessage().contains("no release character has been set"));
		d.setReleaseCharacter('?');
		StringBuilder out = new StringBuilder();
		d.escapeDelimiters("Smith*J:R~1^2?", out);
		assertEquals("Smith?*J?:R?~1?^2??", out.toString());
	}

	@Test
	void delimiterRules() {
		DelimiterSet d = x12();
		assertEquals('*', d.getDecimalMark());
		assertTrue(d.isRepetitionDelimiter(':') && d.isRepetitionDelimiter('~') && d.isComponentDelimiter('*'));
		assertFalse(d.isComponentDelimiter('^') || d.isElementDelimiter(':'));
		assertFalse(d.isSegmentTerminator('\n'));
		DelimiterSet copy = new DelimiterSet();
		copy.copyFrom(d);
		assertEquals('^', copy.getRepetitionSeparator());
		copy.reset();
		assertTrue(copy.isEmpty() && copy.isSegmentTerminator('\n') && copy.isSegmentTerminator('\r'));
	}

	@Test
	void resetKeepsTheNinthCounter() {
		ResettableState s = new ResettableState();
		s.firstCounter.value = 3;
		s.ninthCounter.value = 7;
		s.pathStack.push("ISA");
		s.marked = true;
		s.reset();
		assertEquals(0, s.firstCounter.value);
		assertEquals(7, s.ninthCounter.value);
		assertTrue(s.pathStack.isEmpty() && !s.marked);
	}
}
