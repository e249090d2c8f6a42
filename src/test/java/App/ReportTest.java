/*
 * Runs the Report command's reports end to end against fixed data. Each report is started with a
 * date range and polled through getBuildProgress until it leaves Busy. Its rows are then read from
 * tmp_report under the id that the start reply gave. Records dated 2025 fall before the 01.01.2026
 * start and are left out.
 */
package App;

import static App.TestServer.rows;
import static App.TestServer.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ReportTest {

	static final String COUNTS = "inputdoc, inputproj, outputdoc, outputproj";
	/**
	 * Tests that run a failing report log in again and store the new session here for the tests
	 * that follow.
	 */
	static String session;

	@BeforeAll
	static void start() throws Exception {
		// Organization 1 is the master organization with divisions 1 and 2, and division 3 belongs
		// to the enterprise. tmp_report already holds rows under ids 101 to 200, and no expected
		// list contains them.
		TestServer.start(
				"INSERT INTO type_of_organization VALUES (1, 'Органы власти'), (2, 'Предприятия')",
				"INSERT INTO organization VALUES (1, 'Министерство', 'R', 1, 1), (2, 'Завод', null, 2, 0)",
				"UPDATE system_set SET addr_organization = 1",
				"INSERT INTO division VALUES (1, 'Отдел кадров', 1, 0), (2, 'Канцелярия', 1, 0), (3, 'Цех', 2, 0)",
				"INSERT INTO employee VALUES (1, 1), (2, 2)",
				"INSERT INTO type_of_document VALUES (1, 1, 3), (2, 2, 3), (3, 1, 4)",
				"INSERT INTO document (id, text, addr_id_type, addr_id_division, d_indate) VALUES (10, 'a', 1, 1, '2026-03-01'), "
						+ "(11, 'b', 2, 1, '2026-03-02'), (12, 'c', 3, 2, '2026-03-03'), (13, 'd', 1, 3, '2026-03-03'), (14, 'e', 1, 1, '2025-03-03')",
				"INSERT INTO enter_document VALUES (10, 3, '2026-03-01', 1, 3, 3), (12, 4, '2026-03-03', 2, 3, 3), (14, 3, '2025-03-03', 1, 3, 3)",
				"INSERT INTO exit_document VALUES (11, 3, '2026-03-02', 1, 3, 3)",
				"INSERT INTO rezolution VALUES (1, 'r', 10, 1, '2026-03-05')",
				"INSERT INTO responsible_for_execution VALUES (1, 1, 10, 2, '2026-03-06')",
				"INSERT INTO examine_project VALUES (12, 2, '2026-03-07')",
				"INSERT INTO name_individuum VALUES (1, 5), (2, 6)",
				"INSERT INTO input_appeal (addr_individuum, addr_num_appeal, addr_name_republic, date_out) "
						+ "VALUES (1, 7, 1, '2026-03-01'), (2, 8, 1, '2026-03-02'), (1, 9, 2, '2026-03-04'), (2, 4, 1, '2025-03-04')",
				"INSERT INTO tmp_report (sessionid, nameorg) SELECT n, 'до перезапуска' FROM generate_series(101, 200) n");
		session = TestServer.login();
	}

	/**
	 * DATEEND is fixed at 31.12.2026, and the returned id names this report in later progress,
	 * result and tmp_report queries.
	 */
	static String startReport(String name, String dateBegin) throws Exception {
		String reply = send("Command", "Report", "SessionID", session, "ReportName", name,
				"Arguments", "<ARGUMENTS DATEBEGIN=\"" + dateBegin + "\" DATEEND=\"31.12.2026\"/>");
		assertTrue(reply.startsWith("ResultCode = Ok | UserOfSession = "), reply);
		return reply.substring("ResultCode = Ok | UserOfSession = ".length());
	}

	static String progress(String id, String stop) throws Exception {
		return send("Command", "getBuildProgress", "SessionID", session, "UserOfSession", id, "Stop", stop, "Priority", "0");
	}

	/** Waits for the report's end and returns its last progress reply. */
	static String finish(String id) throws Exception {
		String reply;
		do {
			// Polls every 50 ms for as long as the reply starts with Busy.
			Thread.sleep(50);
			reply = progress(id, "false");
		} while (reply.startsWith("ResultCode = Busy"));
		return reply;
	}

	/** Runs the report to its end and returns its tmp_report rows with the given columns. */
	static List<String> run(String name, String columns) throws Exception {
		String id = startReport(name, "01.01.2026");
		String reply = finish(id);
		// A finished report answers 100 percent with no message and no problems, and getResult
		// then answers an empty string.
		assertEquals("ResultCode = Ok | Procent = 100 | MSG =  | Problems = 0", reply);
		assertEquals("", send("Command", "getResult", "SessionID", session, "UserOfSession", id));
		return rows("SELECT " + columns + " FROM tmp_report WHERE sessionid = " + id + " ORDER BY 1");
	}

	/** Runs the report while a check on tmp_report fails one of its inserts, and returns its last progress reply. */
	static String runFailingInsert(String name, String check) throws Exception {
		// NOT VALID applies the check only to rows inserted from now on, so rows already in
		// tmp_report are not tested.
		TestServer.sql("ALTER TABLE tmp_report ADD CONSTRAINT fails CHECK (" + check + ") NOT VALID");
		try {
			return finish(startReport(name, "01.01.2026"));
		} finally {
			// lock_timeout makes the drop fail after 5 seconds rather than wait indefinitely while
			// the table is still locked.
			TestServer.sql("SET lock_timeout = 5000; ALTER TABLE tmp_report DROP CONSTRAINT fails");
		}
	}

	@Test
	void aFailedInsertOfReport1AnswersAnErrorAndIsRolledBack() throws Exception {
		String reply = runFailingInsert("d_tmp_report1", "nameorg <> 'Канцелярия'");
		assertTrue(reply.startsWith("ResultCode = Err") && reply.contains("report1_1"), reply);
		session = TestServer.login();
	}

	@Test
	void report1CountsByDivisionOfTheOrganization() throws Exception {
		// The columns are nameorg, the four counts, rezolution, respons and inputappeal. The row
		// for other bodies is written even with all zeros, and the enterprise's Цех does not
		// appear.
		assertEquals(List.of("Канцелярия|0|1|0|0|0|1|1", "Отдел кадров|1|0|1|0|1|0|0",
				"Прочие органы исполн. власти и организации|0|0|0|0|0|0|0"),
				run("d_tmp_report1", "nameorg, " + COUNTS + ", rezolution, respons, inputappeal"));
	}

	@Test
	void report2WritesARowPerRegion() throws Exception {
		assertEquals(List.of("5|9", "6|8"), run("report2", "nameorg, inputappeal"));
	}

	@Test
	void report4CountsByOuterOrganization() throws Exception {
		// Only the enterprise's division Цех appears.
		assertEquals(List.of("Цех|1|1|1|0"), run("d_tmp_report4", "nameorg, " + COUNTS));
	}

	@Test
	void report5CountsByTypeOfOrganization() throws Exception {
		assertEquals(List.of("Предприятия|1|1|1|0"), run("d_tmp_report5", "nameorg, " + COUNTS));
	}

	@Test
	void report0155CountsByDivisionOfTheMasterOrganization() throws Exception {
		assertEquals(List.of("Канцелярия|0|1|0|0", "Отдел кадров|1|0|1|0"), run("report_0155", "nameorg, " + COUNTS));
	}

	@Test
	void report0155_1ListsTheDocumentsOfTheMasterOrganizationAfterAFailedRun() throws Exception {
		String reply = runFailingInsert("report_0155_1", "inputdoc <> 12");
		assertTrue(reply.startsWith("ResultCode = Err") && reply.contains("Ошибка для report_0155_1"), reply);
		session = TestServer.login();
		// After the constraint is dropped, a new run lists documents 10, 11 and 12. Document 13
		// belongs to the enterprise and document 14 is dated 2025.
		assertEquals(List.of("10", "11", "12"), run("report_0155_1", "inputdoc"));
	}

	@Test
	void report0103CountsByDivisionId() throws Exception {
		assertEquals(List.of("1|1|0|1|0|1|0|0", "2|0|1|0|0|0|1|1"),
				run("report_0103", "orderdoc, " + COUNTS + ", rezolution, respons, inputappeal"));
	}

	@Test
	void aStoppedReportAnswersAbortAndAnUnknownOneAnError() throws Exception {
		String id;
		try (Connection lock = TestServer.db()) {
			// An open transaction holding an exclusive lock on enter_document keeps the report
			// waiting, so it stays Busy.
			lock.setAutoCommit(false);
			lock.createStatement().execute("LOCK TABLE enter_document");
			id = startReport("d_tmp_report4", "01.01.2026");
			String reply = "";
			// Polls up to 100 times, about 5 seconds, until the report answers Busy.
			for (int i = 0; i < 100 && !(reply = progress(id, "false")).startsWith("ResultCode = Busy"); i++) Thread.sleep(50);
			assertTrue(reply.startsWith("ResultCode = Busy"), reply);
			// Stop = true answers Abort while the report is still blocked.
			assertTrue(progress(id, "true").startsWith("ResultCode = Abort"));
			// Releasing the lock lets the report's query proceed; after the pause the report must
			// still answer Abort.
			lock.rollback();
		}
		Thread.sleep(500);
		assertTrue(progress(id, "false").startsWith("ResultCode = Abort"));

		// An unknown report id is an error for getBuildProgress, while getResult answers an HTML
		// page that names the id.
		assertTrue(progress("999999", "false").startsWith("ResultCode = Err"));
		String page = send("Command", "getResult", "SessionID", session, "UserOfSession", "999999");
		assertTrue(page.startsWith("<html><body><p>") && page.contains("(999999)"), page);
	}
}
