/*
 * Checks that SortArray sorts an array in place by a named String field, leaves it unchanged for
 * an unknown field name, and throws on a null value.
 */
package tool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SortArrayTest {

	public static class Row {
		public String name;

		Row(String name) {
			this.name = name;
		}
	}

	static Row[] rows(String... names) {
		return Arrays.stream(names).map(Row::new).toArray(Row[]::new);
	}

	static String[] names(Row[] rows) {
		return Arrays.stream(rows).map(r -> r.name).toArray(String[]::new);
	}

	@Test
	void sortsByAStringField() throws Exception {
		// The duplicate Абрамов checks that equal keys are both kept; the expected result is
		// Cyrillic alphabetical order.
		Row[] array = rows("Иванов", "Абрамов", "Петров", "Абрамов", "Борисов", "Яковлев", "Григорьев");
		new SortArray(array, "name");
		assertArrayEquals(new String[] {"Абрамов", "Абрамов", "Борисов", "Григорьев", "Иванов", "Петров", "Яковлев"}, names(array));
	}

	@Test
	void anUnknownFieldLeavesTheOrderAndANullValueThrows() throws Exception {
		Row[] array = rows("b", "a");
		// Row has no field called title, so the array keeps its order and no exception is thrown.
		new SortArray(array, "title");
		assertArrayEquals(new String[] {"b", "a"}, names(array));
		Exception ex = assertThrows(Exception.class, () -> new SortArray(rows("b", null, "a"), "name"));
		// The failure from the null row surfaces as an exception whose message names
		// SortArray.compare.
		assertTrue(ex.getMessage().contains("SortArray.compare"), ex.getMessage());
	}
}
