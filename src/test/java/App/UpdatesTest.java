/*
 * Exercises database updates in a fixed test order. The first test relies on the state left by
 * start, while later tests reset sysversion themselves. update writes an XML script into a fixed
 * source folder and lets Updates.main compress it into update.177 beside that folder. It then
 * moves the result into the server home's update folder under the version it brings the database
 * to. App_2.main and Updates.check_version then apply those files.
 */
package App;

import static App.TestServer.rows;
import static App.TestServer.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UpdatesTest {

	/** Compresses the update with Updates.main from its fixed source folder, made and removed in the working folder. */
	static void update(String version, String xml) throws Exception {
		Path source = Files.createDirectories(Path.of("M:\\UFR_MOVEDOC9\\update", "src")).resolve("update.u177");
		try {
			Files.writeString(source, xml);
			Updates.main(new String[0]);
			// Renaming, for example to update.008, ties the compressed file to the version it
			// brings the database to; REPLACE_EXISTING lets later tests overwrite update.009.
			Files.move(source.getParent().resolveSibling("update.177"), Files.createDirectories(TestServer.home.resolve("update"))
					.resolve("update." + version), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			// The script and its folders are removed even when compression or the move fails.
			Files.delete(source);
			Files.delete(source.getParent());
			Files.delete(source.getParent().getParent());
		}
	}

	static int version() throws Exception {
		// Reads the version from the first row of sysproperty.
		return Integer.parseInt(rows("SELECT sysversion FROM sysproperty").get(0));
	}

	@BeforeAll
	static void start() throws Exception {
		// Starting at version 7 means both prepared updates, 008 and 009, are applied at startup.
		String[] args = TestServer.prepare("UPDATE sysproperty SET sysversion = 7");
		update("008", "<update><message>Версия 8</message><query>CREATE TABLE upd (n integer)</query>"
				+ "<query IGNOREERROR=\"Yes\">INSERT INTO no_such_table VALUES (1)</query>"
				+ "<query>INSERT INTO upd VALUES (8)</query></update>");
		update("009", "<update><query>INSERT INTO upd VALUES (9)</query></update>");
		App_2.main(args);
	}

	@Test
	@Order(1)
	void theStartBacksUpAndAppliesEachCompressedUpdateSkippingIgnoredErrors() throws Exception {
		assertEquals(9, version());
		assertEquals(List.of("8", "9"), rows("SELECT n FROM upd ORDER BY n"));
		try (var backups = Files.list(TestServer.home.resolve("Database"))) {
			// Two updates applied in one start still leave exactly one backup file.
			assertEquals(1, backups.count());
		}
	}

	@Test
	@Order(2)
	void aFailingQueryStopsTheUpdateAndAnyOtherVersionIsRefused() throws Exception {
		sql("UPDATE sysproperty SET sysversion = 8");
		update("009", "<update><query>INSERT INTO upd VALUES (90)</query><query>INSERT INTO no_such_table VALUES (1)</query></update>");
		Exception failed = assertThrows(Exception.class, () -> Updates.check_version(9));
		assertTrue(failed.getMessage().contains("no_such_table"), failed.getMessage());
		// The failed update leaves the version at 1009, that is 1000 plus the target 9, marking it
		// half-applied; the next call refuses and asks for the backup to be restored.
		assertEquals(1009, version());

		assertTrue(assertThrows(Exception.class, () -> Updates.check_version(9)).getMessage().contains("восстановите резервную копию"));
		// A database already past the target (10 against 9) is refused with its current version in
		// the message.
		sql("UPDATE sysproperty SET sysversion = 10");
		assertTrue(assertThrows(Exception.class, () -> Updates.check_version(9)).getMessage().contains("Текущая версия БД: 10"));
	}

	@Test
	@Order(3)
	void noUpdateRunsWithoutABackup() throws Exception {
		sql("UPDATE sysproperty SET sysversion = 8");
		update("009", "<update><query>INSERT INTO upd VALUES (99)</query></update>");
		// The backup tool is replaced by a shell script that exits with 1, so the backup fails;
		// the update must then not run, leaving version 8 and no row 99.
		Files.writeString(TestServer.home.resolve("bin/dbbackup.exe"), "#!/bin/sh\nexit 1\n");
		assertTrue(assertThrows(Exception.class, () -> Updates.check_version(9)).getMessage().contains("копии БД"));
		assertEquals(8, version());
		assertEquals(List.of(), rows("SELECT n FROM upd WHERE n = 99"));
	}
}
