/*
 * Checks the ReportSynchro command's sub-commands, chosen by the Name field, over HTTP with one
 * logged-in session.
 */
package App;

import static App.TestServer.rows;
import static App.TestServer.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ReportSynchroTest {

	static String session;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start("INSERT INTO c_file_converter (id, data_cp1251) VALUES (1, convert_to('Привет, \"мир\"', 'WIN1251'))");
		session = TestServer.login();
	}

	static String call(String... fields) throws Exception {
		// Prepends Command and SessionID, so callers pass only the sub-command's own name-value
		// pairs.
		String[] all = new String[fields.length + 4];
		System.arraycopy(new String[] {"Command", "ReportSynchro", "SessionID", session}, 0, all, 0, 4);
		System.arraycopy(fields, 0, all, 4, fields.length);
		return send(all);
	}

	@Test
	void createPinStoresTheCodedPinThatGetPinReadsBack() throws Exception {
		String reply = call("Name", "createPin", "cr", "Район", "cd", "17-12-2026");
		// The pin is six lowercase letters followed by the cr and cd values, all joined with
		// hyphens.
		assertTrue(reply.matches("ResultCode = Ok \\|  Txt = [a-z]{6}-Район-17-12-2026"), reply);
		String pin = reply.substring(reply.indexOf("Txt = ") + 6);
		// getPin returns the stored pin with cd, cr and cu empty and All = 1.
		assertEquals("ResultCode = Ok |  Txt = " + pin + " |  cd =  |  cr =  |  cu =  |  All = 1", call("Name", "getPin"));
	}

	@Test
	void getKeyAnswersAKeyForThePinsFirstPart() throws Exception {
		String key = call("Name", "getKey", "Pin", "abcdef-x-1-2-3");
		assertTrue(key.matches("ResultCode = Ok \\|  Txt = [A-Za-z0-9]+"), key);
		// The key depends only on the part before the first hyphen: changing a later part keeps
		// the key, while changing that first part changes it.
		assertEquals(key, call("Name", "getKey", "Pin", "abcdef-y-4-5-6"));
		assertNotEquals(key, call("Name", "getKey", "Pin", "abcdeg-x-1-2-3"));
	}

	@Test
	void regWithAWrongKeyChangesNothing() throws Exception {
		List<String> before = rows("SELECT * FROM sysproperty");
		assertEquals("ResultCode = Err |  Txt = Неверный ключ...",
				call("Name", "Reg", "Key", "0041A2B3", "Pin", "abcdef-x-17-12-2026", "cu", "Пользователь"));
		// A rejected key must leave sysproperty untouched.
		assertEquals(before, rows("SELECT * FROM sysproperty"));
	}

	@Test
	void getErrinfoAnswersAFileOfTheServersFolder() throws Exception {
		// File names are resolved inside the server's home folder.
		Files.writeString(TestServer.home.resolve("error.log"), "Ошибка 42");
		assertEquals("ResultCode = Ok | Text = Ошибка 42", call("Name", "getErrinfo", "FileName", "error.log"));
		assertTrue(call("Name", "getErrinfo", "FileName", "missing.log").startsWith("ResultCode = Err"));
		Path beside = Files.writeString(TestServer.home.resolveSibling(TestServer.home.getFileName() + ".log"), "Ошибка 43");
		// A "../" name that reaches an existing file beside the home folder is refused.
		assertTrue(call("Name", "getErrinfo", "FileName", "../" + beside.getFileName()).startsWith("ResultCode = Err"));
		Files.delete(beside);
	}

	@Test
	void codeToUtf8StoresTheCp1251BytesAsText() throws Exception {
		// The reply text is empty while the converted text lands in data_utf8, and a missing row
		// is an error.
		assertEquals("ResultCode = Ok | Text = ", call("Name", "codeToUTF8", "RowID", "1"));
		assertEquals(List.of("Привет, \"мир\""), rows("SELECT data_utf8 FROM c_file_converter WHERE id = 1"));
		assertTrue(call("Name", "codeToUTF8", "RowID", "2").startsWith("ResultCode = Err"));
	}
}
