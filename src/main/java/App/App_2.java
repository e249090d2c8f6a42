/*
 * Starts the logic server. main reads the settings file, opens the main database connection, has
 * Updates check the database against SysVersion, counts the users that are not deleted, and then
 * starts Listener on the configured port. The single App_2 object is kept in app, so other code
 * can reach path, connect_to_DB and MainDBConnection through it. exit logs every session off and
 * closes that connection before ending the JVM.
 */
package App;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import tool.Util;

/**
 * Сервер логики: настройки, соединение с БД, обновление БД и запуск приёма команд.
 */
public class App_2 {

	/** Единственный объект сервера */
	public static App_2 app;

	/** Группа потоков JVM верхнего уровня (вкладка "Процессы") */
	public static ThreadGroup sysThGp = topThreadGroup();
	/** Потоки отчетов */
	public static ThreadGroup reportThGp = new ThreadGroup(sysThGp, "Report");
	/** Количество учетных записей */
	public static int All_account;

	/**
	 * These numbers are printed at startup, and SysVersion is what Updates.check_version receives.
	 */
	public int SysVersion = 9, SubVersion = 52;
	/** Рабочий каталог сервера: bin, update, Database, файлы ошибок */
	public String path;
	public Connection MainDBConnection;

	/**
	 * main assigns this right after construction, and connect_to_DB reads db.url, db.user and
	 * db.password from it, so connect_to_DB must not run before that.
	 */
	private Properties settings;

	/**
	 * Новое соединение с БД по настройкам
	 */
	public Connection connect_to_DB() throws Exception {
		return DriverManager.getConnection(settings.getProperty("db.url"),
				settings.getProperty("db.user"), settings.getProperty("db.password", ""));
	}

	/**
	 * Завершение работы сервера
	 */
	public void exit(String text) {
		System.out.print("\r\n" + text);
		try {
			SUsers.loginOffForAll();
			MainDBConnection.close();
		}
		catch (Exception ex) {
			tool.Error.info(ex);
		}
		// The JVM exits with status 0 even when logging off or closing failed, and such a failure
		// is only printed.
		System.exit(0);
	}

	private static ThreadGroup topThreadGroup() {
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		while (group.getParent() != null) group = group.getParent();
		return group;
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		InputStreamReader reader = new InputStreamReader(
				new FileInputStream(args.length > 0 ? args[0] : "ufr.properties"), "UTF-8");
		try {
			settings.load(reader);
		}
		finally {
			reader.close();
		}
		app = new App_2();
		app.settings = settings;
		app.path = settings.getProperty("path", ".");

		app.MainDBConnection = app.connect_to_DB();
		Updates.check_version(app.SysVersion);

		Statement Соединение = app.MainDBConnection.createStatement();
		try {
			All_account = Util.getCountOfRecords("SELECT id FROM users WHERE del_date is null", Соединение);
		}
		finally {
			Соединение.close();
		}

		int port = Integer.parseInt(settings.getProperty("port", "8080"));
		Listener.start(port);
		System.out.print("\r\nСервер логики " + app.SysVersion + "." + app.SubVersion + " запущен, порт " + port);
	}
}
