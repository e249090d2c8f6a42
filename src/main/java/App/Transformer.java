/*
 * Command-line import utility: main expects an ODBC DSN, a mode and two parameters, opens a
 * database connection for the modes Base and Kvit, reads the parameters, and closes the connection
 * in finally. connect_to_db makes that connection over the JDBC-ODBC bridge with autocommit off.
 * The helper methods return random integers, lowercase strings and dates within given bounds.
 */
package App;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import tool.Date;

public class Transformer {
// -----------------------------------------------------------------------------
// Конструктор - заглушка
// -----------------------------------------------------------------------------
	public Transformer() {
	}
// -----------------------------------------------------------------------------
// Переменные класса
// -----------------------------------------------------------------------------
	public static long Т_b_fio;
	public static long Т_b_accounts;
	public static long Т_residents;

// -----------------------------------------------------------------------------
// Подключение к базе
// -----------------------------------------------------------------------------
	public static Connection connect_to_db(String DSN) throws Exception {
		Connection connection=null;
		Statement Соединение=null;

		int i=0;
		try {
			String url="JDBC:ODBC:"+DSN;

			String Driver="sun.jdbc.odbc.JdbcOdbcDriver";

			System.out.print("\r\nUse Driver: "+ Driver);
			System.out.print("\r\nDb url: "+url);

			// Loads the bridge driver class so that DriverManager can resolve the JDBC:ODBC URL.
			Class.forName(Driver);

			connection=DriverManager.getConnection(url,"dba","DB_PASSWORD");
			connection.setAutoCommit(false);

			Соединение=connection.createStatement();
			// Runs through a separate statement that the finally block closes; the connection
			// itself goes to the caller, who must close it.
			Соединение.executeUpdate("SET CHAINED OFF");

			return connection;
		}
		catch(Exception ex) {
			// A failed step closes the connection opened so far, so the caller receives either a
			// ready connection or an exception.
			try { if (connection!=null) connection.close(); }
			catch(Exception ex1) {ex1.printStackTrace();}
			throw new Exception("connect_to_db ()...\r\n"+ex.getMessage());
		}
		finally {
			try { if (Соединение!=null) Соединение.close(); }
			catch(Exception ex) {ex.printStackTrace();}
		}
	}

	private static Date getRandomDate(int minYear,int maxYear) {
		// проверим нет ли противоречий
		if (minYear>=++maxYear) 
			return new Date(1,1,1900);
		
		// задаем результат
		return new Date(getRandomInt(1,28),getRandomInt(1,12),getRandomInt(minYear,maxYear));
	}

	public static int getRandomInt(int minInt, int maxInt) {

		// проверим нет ли противоречий
		if (minInt>=++maxInt) 
			return 0;
		
		// задаем результат
		return (int)(Math.random()*(maxInt-minInt))+minInt;
	}

	public static String getRandomString(int Len) {
		// задаем результат
		if (Len<=0) return "";

		String ResultString="";
		for(int i=0;i<Len;i++) {
			// Each character is drawn from 'a' to 'z' inclusive, so getRandomString(3) yields
			// three lowercase letters.
			ResultString=ResultString+(char)getRandomInt('a','z');
		}
		
		return ResultString;
	}
// -----------------------------------------------------------------------------
// Точка входа утилиты импорта данных
// -----------------------------------------------------------------------------
	public static void main(String[] args) throws Exception {
		Connection connection=null;
		try {
System.out.print("UFR Studio Import Data Utility Version 9.52.0");
			// Any argument count other than four prints the usage text and returns without
			// connecting.
			if (args.length !=4) {
				System.out.print("\r\nUsage: Transformer [ODBC DSN] [Mode] [param 1] [param 2]");
				System.out.print("\r\n[Mode] : Base [All records in b_accounts] [All records in d_home]");
				System.out.print("\r\n[Mode] : Kvit [Date{dd.MM.yyyy}] [All_pakage]");
				return;
			}

			String DSN=args[0];

			// "Base" and "Kvit" are matched exactly and checked independently; any other mode only
			// prints the banner.
			if (args[1].equals("Base")) {

				int CountRowB_FIO		=(new Integer(args[2])).intValue();
				int RowTableName		=(new Integer(args[3])).intValue();

				connection=connect_to_db(DSN);

			}

			if (args[1].equals("Kvit")) {

				 connection=connect_to_db(DSN);

				new Date(args[2]);
				(new Integer(args[3])).intValue();

			}
		}
		catch (Exception ex) {
		  // Exceptions, including NumberFormatException from the parameters, are printed rather
		  // than rethrown, so main returns normally.
		  ex.printStackTrace();
		}
		finally {
			try { if (connection!=null) connection.close(); }
			catch(Exception ex) {ex.printStackTrace();}
		}
	}


}
