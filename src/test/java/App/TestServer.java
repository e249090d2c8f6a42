/*
 * Rebuilds the movedoc_test PostgreSQL database from the schema, the stub SQL and each test's
 * extra statements. It then creates a temporary home folder with a settings file and starts
 * App_2.main in this JVM on a free port. Tests talk to the server only through send and login, and
 * read or change the database directly through db, rows and sql, each of which opens its own
 * connection.
 */
package App;

import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Test database movedoc_test, built from the shipped schema and stub files, and the server on it.
 */
public class TestServer {

	/**
	 * Connections go to a local server as the operating-system user, with no password given.
	 */
	static final String HOST = "jdbc:postgresql://localhost:5432/";
	static final String DB = "movedoc_test";
	public static Path home;
	static int port;

	/** Builds the database and the server's home folder; returns the arguments for the server's main. */
	public static String[] prepare(String... sql) throws Exception {
		try (Connection con = DriverManager.getConnection(HOST + "postgres", System.getProperty("user.name"), "");
				Statement st = con.createStatement()) {
			// FORCE ends connections still open to the old test database so that it can be
			// dropped.
			st.executeUpdate("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
			st.executeUpdate("CREATE DATABASE " + DB);
		}
		try (Connection con = db(); Statement st = con.createStatement()) {
			st.execute(Files.readString(Path.of("src/main/resources/movedoc.sql")));
			st.execute(Files.readString(Path.of("stubs/sqlanywhere.sql")));
			st.execute("INSERT INTO users (username, password, fullname) VALUES ('tester', 'pw', 'Tester')");
			// Extra statements run after the tester user is added, so they may refer to it.
			for (String s : sql) st.execute(s);
		}
		home = Files.createTempDirectory("movedoc");
		Files.createDirectories(home.resolve("bin"));
		// Places the stub dbbackup.exe in the bin directory of the folder that the path setting
		// points to.
		Files.copy(Path.of("stubs/bin/dbbackup.exe"), home.resolve("bin/dbbackup.exe"), StandardCopyOption.COPY_ATTRIBUTES);
		// Binding port 0 lets the system pick a free port, which is closed again and handed to the
		// server.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Path settings = home.resolve("test.properties");
		// stringtype=unspecified makes the driver send string parameters untyped so PostgreSQL
		// infers their types. No db.password line is written, and backslashes in path become
		// slashes.
		Files.writeString(settings, "port=" + port + "\ndb.url=" + HOST + DB + "?stringtype=unspecified\ndb.user="
				+ System.getProperty("user.name") + "\npath=" + home.toString().replace("\\", "/") + "\n");
		return new String[] {settings.toString()};
	}

	public static void start(String... sql) throws Exception {
		// Each call replaces the database and starts another server in the same JVM, with a new
		// port and a new home folder.
		App_2.main(prepare(sql));
	}

	public static Connection db() throws Exception {
		return DriverManager.getConnection(HOST + DB + "?stringtype=unspecified", System.getProperty("user.name"), "");
	}

	/** Each row's columns joined by "|", null as "null". */
	public static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection con = db(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(i > 1 ? "|" : "").append(rs.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	public static void sql(String sql) throws Exception {
		try (Connection con = db(); Statement st = con.createStatement()) {
			st.execute(sql);
		}
	}

	/** Posts the fields (name, value, name, value...) as a form and returns the reply. */
	public static String send(String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		// Fields come in name-value pairs, and only the values are URL-encoded.
		for (int i = 0; i < fields.length; i += 2)
			form.append(i > 0 ? "&" : "").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
		// Returns the body whatever the HTTP status is.
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
	}

	/** Logs the test user in and returns the session id. */
	public static String login() throws Exception {
		String reply = send("Command", "login", "UserName", "tester", "Password", "pw", "SysVersion", "9", "SubVersion", "52");
		// Any reply other than a successful login fails the calling test.
		if (!reply.startsWith("ResultCode = Ok | SessionID = ")) throw new AssertionError(reply);
		return reply.substring("ResultCode = Ok | SessionID = ".length());
	}
}
