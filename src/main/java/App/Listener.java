/*
 * Serves client commands over HTTP. For each request on any path, the query string and the form
 * body are decoded into one field table, execute picks the handler by the Command field, and the
 * handler's reply string goes back as UTF-8 plain text. Only login works without a session: every
 * other command first looks up the SessionID and stamps the user's last request time before it
 * runs. Errors inside execute become an error reply rather than an HTTP failure.
 */
package App;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Приём команд клиентов по HTTP: поля GET-запроса или POST-формы, команда в поле Command,
 * ответ - строка вызванного метода.
 */
public class Listener implements Dialog {

	public static void start(int port) throws Exception {
		// Backlog 0 leaves the queue length to the system, and with no executor set, HttpServer
		// handles requests one after another on its own thread.
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				Listener.handle(exchange);
			}
		});
		server.start();
	}

	private static void handle(HttpExchange exchange) {
		try {
			Hashtable fields = new Hashtable();
			parse(exchange.getRequestURI().getRawQuery(), fields);
			// Body fields are parsed after query fields, so a name present in both keeps the
			// body's value.
			parse(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), fields);

			byte[] reply = execute(fields, exchange.getRemoteAddress().getAddress().getHostAddress()).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			// The status is always 200 here, because a failed command arrives as an error string
			// in the body.
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, reply.length);
			exchange.getResponseBody().write(reply);
		}
		catch (Exception ex) {
			tool.Error.info(ex);
		}
		finally {
			exchange.close();
		}
	}

	private static void parse(String text, Hashtable fields) throws Exception {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			// Only the first '=' splits the pair, so "a=b=c" gives field a with value "b=c"; a
			// pair with no '=' is skipped.
			int i = pair.indexOf('=');
			if (i < 0) continue;
			fields.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	/**
	 * Выполнение команды клиента
	 */
	public static String execute(Hashtable fields, String address) {
		try {
			String command = (String) fields.get("Command");
			if ("login".equals(command))
				return ResultCodeOk + DV + "SessionID = " + SUsers.login(fields, address).getSessionId();

			String sessionID = (String) fields.get("SessionID");
			SUser user = sessionID == null ? null : SUsers.get(sessionID);
			if (user == null) throw new Exception("Сеанс не найден: " + sessionID);
			user.LastRequest = DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis()));

			CmdArgs args = new CmdArgs();
			args.hashtable = fields;
			args.user = user;

			if ("loginOff".equals(command)) {
				SUsers.loginOff(sessionID);
				return ResultCodeOk;
			}
			else if ("searchTextAND".equals(command))
				return DocManager.searchTextAND(fields, user);
			else if ("searchTextOR".equals(command))
				return DocManager.searchTextOR(fields, user);
			else if ("setOccupyNumber".equals(command))
				return DocManager.setOccupyNumber(fields, user);
			else if ("перестроитьИндексы".equals(command))
				return IndexConstructor.перестроитьИндексы(fields, user);
			else if ("Report".equals(command))
				return Report.execute(args);
			else if ("getBuildProgress".equals(command))
				return Report.getBuildProgress(fields);
			else if ("getResult".equals(command))
				return Report.getResult((String) fields.get("UserOfSession"));
			else if ("ReportSynchro".equals(command))
				return ReportSynchro.execute(args);
			else
				throw new Exception("Неизвестная команда: " + command);
		}
		catch (Exception ex) {
			// Unknown commands, missing sessions and handler exceptions all end here, as the error
			// code followed by the exception message.
			return ResultCodeErr + DV + ErrText + ex.getMessage();
		}
	}
}
