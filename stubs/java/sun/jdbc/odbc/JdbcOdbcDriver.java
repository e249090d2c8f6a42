/*
 * Stand-in for the JDBC-ODBC bridge (sun.jdbc.odbc.JdbcOdbcDriver) that Java 17 no longer has.
 * JDBC:ODBC:<DSN> opens the PostgreSQL database <DSN> on this machine (user: the one running the
 * program). SQL Anywhere's "SET CHAINED OFF" (each statement commits) is applied as
 * setAutoCommit(true); everything else goes to PostgreSQL.
 */
package sun.jdbc.odbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver {

	private static final String PREFIX = "jdbc:odbc:";

	static {
		try {
			DriverManager.registerDriver(new JdbcOdbcDriver());
		} catch (SQLException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.toLowerCase().startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		String dsn = url.substring(PREFIX.length());
		// Unlike the JDBC-ODBC bridge, which opens the ODBC data source named in the URL, this
		// stub opens the local PostgreSQL database of that name as the OS user with an empty
		// password.
		Connection con = DriverManager.getConnection("jdbc:postgresql://localhost/" + dsn,
				System.getProperty("user.name"), "");
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class},
				(proxy, method, args) -> {
					Object result = invoke(con, method, args);
					if (!method.getName().equals("createStatement")) return result;
					Statement statement = (Statement) result;
					return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Statement.class},
							(p, m, a) -> {
								// "SET CHAINED OFF" is never sent to the database; it only
								// switches on auto-commit.
								if (a != null && a.length == 1 && a[0] instanceof String
										&& ((String) a[0]).trim().equalsIgnoreCase("SET CHAINED OFF")) {
									con.setAutoCommit(true);
									return m.getReturnType() == boolean.class ? (Object) false : (Object) 0;
								}
								return invoke(statement, m, a);
							});
				});
	}

	private static Object invoke(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException ex) {
			throw ex.getCause();
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() {
		return Logger.getLogger(getClass().getPackageName());
	}
}
