/*
 * Checks tool.Date parsing and formatting, month arithmetic and strict comparison.
 */
package tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DateTest {

	@Test
	void parsesAndFormats() throws Exception {
		Date date = new Date("05.03.2024");
		assertEquals("05.03.2024", date.toString());
		assertEquals("2024-03-05", date.toNormal());
		assertEquals("'2024-03-05'", date.toSQL());
		assertEquals("15.11.2023", new Date("2023-11-15", "yyyy-MM-dd").toString());
		assertEquals("05.03.2024", Date.validateStr("05/03/2024"));
		// A one-digit day or month is rejected by returning null rather than by throwing.
		assertNull(Date.validateStr("5.3.2024"));
		assertThrows(IllegalArgumentException.class, () -> new Date("abc"));
		assertEquals("мая 2024г.", new Date(1, 5, 2024).toReport(Date.РОДИТ));
		// Day 32 of January rolls over to 1 February instead of being rejected.
		assertEquals("01.02.2020", new Date(32, 1, 2020).toString());
	}

	@Test
	void monthArithmetic() {
		// Adding a month to 31 January clamps to the last day of February, the 28th in 2023.
		assertEquals("28.02.2023", new Date(31, 1, 2023).addMonth(1).toString());
		assertEquals("29.02.2024", new Date(15, 2, 2024).getDateLastDay().toString());
		assertEquals(31, new Date(15, 12, 2024).getDaysOfMonth());
		assertEquals("01.01.2025", new Date(31, 12, 2024).addDay(1).toString());
		// CountAnyMonths is directional: December 2019 to January 2020 gives 1 and the reverse
		// gives 0. MonthDiff gives 14 either way, since (2021·12+3) − (2020·12+1) = 14.
		assertEquals(1, Date.CountAnyMonths(new Date(15, 12, 2019), new Date(3, 1, 2020)));
		assertEquals(0, Date.CountAnyMonths(new Date(3, 1, 2020), new Date(15, 12, 2019)));
		assertEquals(14, new Date(15, 1, 2020).MonthDiff(new Date(3, 3, 2021)));
		assertEquals(14, new Date(3, 3, 2021).MonthDiff(new Date(15, 1, 2020)));
	}

	@Test
	void comparesStrictly() {
		Date date = new Date(5, 3, 2024);
		assertTrue(date.after(new Date(4, 3, 2024)) && date.before(new Date(1, 4, 2024)));
		// Equal dates count as neither after nor before.
		assertFalse(date.after(new Date(5, 3, 2024)) || date.before(new Date(5, 3, 2024)));
		assertTrue(date.equals(new Date("05.03.2024")));
	}
}
