/*
 * Checks document indexing, word search and document numbering through HTTP commands against the
 * test server. One session is logged in and the three documents are indexed once; each test then
 * reads the resulting tables directly.
 */
package App;

import static App.TestServer.rows;
import static App.TestServer.send;
import static App.TestServer.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DocManagerTest {

	static String session;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start("INSERT INTO document (id, text) VALUES (1, 'Договор поставки, счёт-фактура.'), "
				+ "(2, 'Счёт на оплату'), (3, 'договор \"аренды\"')");
		session = TestServer.login();
		assertEquals("ResultCode = Ok", send("Command", "перестроитьИндексы", "SessionID", session));
	}

	static List<String> index() throws Exception {
		return rows("SELECT word, addr_document FROM d_dictionary, link_math "
				+ "WHERE link_math.addr_dictionary = d_dictionary.id ORDER BY 1, 2");
	}

	static List<String> found() throws Exception {
		return rows("SELECT addr_document FROM link_match_tmp WHERE sessionid = " + session + " ORDER BY 1");
	}

	@Test
	void rebuildingTheIndexGivesTheSameRowsAgain() throws Exception {
		// Words are uppercased and split at spaces, commas, hyphens and quotes. So "счёт-фактура"
		// gives СЧЁТ and ФАКТУРА, and the quotes around "аренды" vanish.
		List<String> expected = List.of("АРЕНДЫ|3", "ДОГОВОР|1", "ДОГОВОР|3", "НА|2", "ОПЛАТУ|2", "ПОСТАВКИ|1",
				"СЧЁТ|1", "СЧЁТ|2", "ФАКТУРА|1");
		assertEquals(expected, index());
		assertEquals("ResultCode = Ok", send("Command", "перестроитьИндексы", "SessionID", session));
		assertEquals(expected, index());
		// There are nine links but only seven distinct words, since ДОГОВОР and СЧЁТ each occur in
		// two documents; rebuilding the index adds no dictionary rows.
		assertEquals(List.of("7"), rows("SELECT count(*) FROM d_dictionary"));
	}

	@Test
	void searchAndKeepsTheDocumentsThatHaveEveryWord() throws Exception {
		// Case is ignored and a word may be a prefix: ПОСТ matches ПОСТАВКИ, and only document 1
		// holds both words.
		assertEquals("ResultCode = Ok", send("Command", "searchTextAND", "SessionID", session, "Text", "договор ПОСТ"));
		assertEquals(List.of("1"), found());
		assertEquals("ResultCode = Ok", send("Command", "searchTextAND", "SessionID", session, "Text", "ДОГОВОР НЕТТАКОГО"));
		// A word found nowhere leaves the result empty, replacing this session's earlier result.
		assertEquals(List.of(), found());
	}

	@Test
	void searchOrKeepsTheDocumentsThatHaveAnyWord() throws Exception {
		// A stale row for document 99 checks that a new search replaces the session's earlier
		// results; аренд then finds document 3 and ОПЛАТ finds document 2.
		sql("INSERT INTO link_match_tmp VALUES (" + session + ", 99)");
		assertEquals("ResultCode = Ok", send("Command", "searchTextOR", "SessionID", session, "Text", "аренд ОПЛАТ"));
		assertEquals(List.of("2", "3"), found());
	}

	@Test
	void occupyNumberTakesTheNextNumberOfThisYear() throws Exception {
		// Last year's 90 is ignored, so the next number for type 7 follows this year's 41.
		sql("INSERT INTO number_of_document (num, type_document, date_out) VALUES (41, 7, current_date), "
				+ "(90, 7, current_date - interval '1 year')");
		assertEquals("ResultCode = Ok | NumberDoc = 42", send("Command", "setOccupyNumber", "SessionID", session, "Type_Doc", "7"));
		assertEquals(List.of("42|7|1"), rows("SELECT num, type_document, addr_user_create FROM number_of_document "
				+ "WHERE num = 42 AND date_out = current_date"));
		assertTrue(send("Command", "setOccupyNumber", "SessionID", session, "Type_Doc", "seven").startsWith("ResultCode = Err"));
	}

	@Test
	void sharedNumberingTakesTheNumberOfTheGroupsFirstType() throws Exception {
		// Types 20 and 21 share group 1, while type 22 is alone in group 2.
		sql("INSERT INTO type_of_document (id, addr_group_document, attr) VALUES (20, 1, 3), (21, 1, 3), (22, 2, 3)");
		sql("INSERT INTO number_of_document (num, type_document, date_out) VALUES (5, 20, current_date)");
		// Without num_indoc set, type 21 counts on its own and starts at 1.
		assertEquals("ResultCode = Ok | NumberDoc = 1", send("Command", "setOccupyNumber", "SessionID", session, "Type_Doc", "21"));
		sql("UPDATE system_set SET num_indoc = 1");
		// With num_indoc = 1, type 21 takes its number from group 1's type 20, giving 5 + 1 = 6,
		// while type 22 still starts at 1.
		assertEquals("ResultCode = Ok | NumberDoc = 6", send("Command", "setOccupyNumber", "SessionID", session, "Type_Doc", "21"));
		assertEquals("ResultCode = Ok | NumberDoc = 1", send("Command", "setOccupyNumber", "SessionID", session, "Type_Doc", "22"));
	}
}
