/*
 * Runs several command-line tools as separate JVM processes in a temporary folder and checks what
 * they print, and calls the UTF-8 file coder directly. run builds each command from the current
 * JVM's home and class path, so every tool sees the same classes as the test. The Crypto test
 * steps one tool through signing, verifying, tampering and missing-key cases, and each step
 * depends on the files written before it.
 */
package App;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolsTest {

	@TempDir
	Path dir;

	/** Runs a tool's main in its own JVM in dir, for 30 seconds at most, and returns what it printed. */
	String run(String main, String... args) throws Exception {
		// Five fixed entries (java binary, encoding flag, -cp, class path, main class) come before
		// the tool's own arguments; with two arguments, for example, the command has seven
		// entries.
		String[] command = new String[args.length + 5];
		System.arraycopy(new String[] {Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), main}, 0, command, 0, 5);
		System.arraycopy(args, 0, command, 5, args.length);
		// Running in dir lets tools read and write relative files such as keyholder and message,
		// and the merged error stream means failures also appear in the returned text.
		Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		if (!process.waitFor(30, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new AssertionError(main + " did not end in 30 s");
		}
		// Decoding as UTF-8 matches the -Dfile.encoding flag given to the child, so Cyrillic
		// output compares correctly.
		return new String(process.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	void transformerConnectsThroughTheOdbcBridgeUnchained() throws Exception {
		TestServer.prepare();
		String output = run("App.Transformer", TestServer.DB, "Kvit", "17.12.2026", "3");
		// endsWith requires the URL line to be the last thing the tool prints.
		assertTrue(output.endsWith("Db url: JDBC:ODBC:" + TestServer.DB), output);
	}

	@Test
	void cryptoSignsAFileAndVerifiesIt() throws Exception {
		Files.writeString(dir.resolve("keyholder"), "ключ автора");
		Files.writeString(dir.resolve("letter.txt"), "Письмо о поставке ".repeat(100));
		assertTrue(run("Crypto.Crypto_2", "-Mode", "coding", "-FileName", "letter.txt").contains("Кодировка проведена успешно"));
		// This verify call puts an extra "=" token between -Mode and its value and is still
		// expected to succeed.
		assertTrue(run("Crypto.Crypto_2", "-Mode", "=", "verify", "-FileName", "letter.txt").contains("Изменений в исходном файле нет"));
		// Both texts are 1800 characters: "Письмо о покупке  " has two trailing spaces to match
		// the 18 characters of "Письмо о поставке ". The change is therefore not detected by
		// length.
		Files.writeString(dir.resolve("letter.txt"), "Письмо о поставке ".repeat(99) + "Письмо о покупке  ");
		String changed = run("Crypto.Crypto_2", "-Mode", "verify", "-FileName", "letter.txt");
		assertTrue(changed.contains("Внесены изменения в исходный файл"), changed);
		// The verdict is also written to a file named message, identical to what was printed.
		assertEquals(changed, Files.readString(dir.resolve("message")));
		assertTrue(run("Crypto.Crypto_2").contains("Mode - режим работы"));

		// An empty keyholder makes verify report a missing signature file and coding report a
		// missing authorisation file.
		Files.writeString(dir.resolve("keyholder"), "");
		assertTrue(run("Crypto.Crypto_2", "-Mode", "verify", "-FileName", "letter.txt").contains("Нет файла личной подписи"));
		assertTrue(run("Crypto.Crypto_2", "-Mode", "coding", "-FileName", "letter.txt").contains("Не обнаружен файл авторизации"));
	}

	@Test
	void reportSynchroPrintsNothingForAnotherPassword() throws Exception {
		assertEquals("", run("App.ReportSynchro", "password", "abcdef-x-1-2-3"));
	}

	@Test
	void codingWritesTheFileInUtf8() throws Exception {
		File source = dir.resolve("source.txt").toFile();
		File target = dir.resolve("target.txt").toFile();
		Files.writeString(source.toPath(), "Справка № 5\r\nо доходах");
		assertEquals("", CodingToUTF8.coding(source.getPath(), target.getPath()));
		assertEquals("Справка № 5\r\nо доходах", Files.readString(target.toPath()));
	}
}
