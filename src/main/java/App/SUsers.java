/*
 * Keeps a process-wide table of logged-in sessions keyed by session ID, which all callers share
 * through static methods. login checks the client's version pair against the server's. It then
 * looks the credentials up in the users table, ends any earlier session of the same login from the
 * same address, and registers a new SUser under a session ID not yet in the table. loginOff
 * removes one session and lets the SUser shut itself down, and loginOffForAll does that for every
 * key.
 */
package App;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Класс ведет централизованный учет всех зарегистрированных в сети пользоватей
 */
public class SUsers {

	/**
	 * Все зарегистрированные пользователи
	 */
	public static Hashtable Пользователи=new Hashtable();

	/**
	 * Получить пользователя по ключу сеанса
	 */
	public static SUser get(String _sessionID) {
		return (SUser)Пользователи.get(_sessionID);
	}

	/* 
	 * Авторизация пользователя
	 */
	public static SUser login(Hashtable param,String _address) throws Exception {
		PreparedStatement  ExStatement=null;
		try {
			String Login		=(String)param.get("UserName");
			String Password		=(String)param.get("Password");

			// A missing or non-numeric SysVersion or SubVersion makes the Integer constructor
			// throw NumberFormatException before any database work.
			int SysVersionClient	= new Integer((String)param.get("SysVersion")).intValue();
			int SubVersionClient	= new Integer((String)param.get("SubVersion")).intValue();

			if ( (SysVersionClient != App_2.app.SysVersion) || (SubVersionClient != App_2.app.SubVersion) )
				throw new Exception("Несоответствие версий клиента и сервера расчета.\r\nПожалуйста обновите свою клиентскую станцию до версии "+App_2.app.SysVersion+". | ErrCode = -1");

			int UserID=-1; String Name="";
			String Запрос="SELECT ID, fullname FROM users WHERE password = ? and username = ? and del_date is null";
			ExStatement=App_2.app.MainDBConnection.prepareStatement(Запрос);
			ExStatement.setString(1,Password);
			ExStatement.setString(2,Login);

			ResultSet РезультатЗапроса = ExStatement.executeQuery();
			// No row means an unknown user name, a wrong password, or a user marked deleted
			// through del_date.
			if (!РезультатЗапроса.next()) throw new Exception("Забыли пароль? \r\n Введите пароль заново, с учетом регистра и раскладки клавиатуры. | ErrCode = -2");
			UserID		= РезультатЗапроса.getInt(1);
			Name		= РезультатЗапроса.getString(2);

			Enumeration enumeration=Пользователи.keys();
			while( enumeration.hasMoreElements() ) {
				Object key=enumeration.nextElement();
				SUser U= (SUser)Пользователи.get(key);
				// Only sessions that match both login and address are ended, so the same user
				// stays logged in from other addresses.
				if ( U.loginName.equals(Login) && (U.ipAddress.equals(_address)) ) loginOff(U.getSessionId());
			}

			SUser U = new SUser(UserID, Login, Name, _address);

			while (Пользователи.putIfAbsent(U.getSessionId(),U) != null) U = new SUser(UserID, Login, Name, _address);
			System.out.print("\r\nВход в систему: "+Login+" ( "+U.ipAddress+", "+U.LastRequest+")");

			return U;
		}
		finally {
			// Runs on success and on failure; closing the statement also closes its result set.
			if (ExStatement!=null) ExStatement.close();
		}
	}

	/**
	 * Выход из учетной записи
	 */
	public static void loginOff(String _sessionID) throws Exception {
		try {
			SUser u=get(_sessionID);
			if (u!=null) {
				// Removed before u.loginOff runs, so the session leaves the table even if the
				// SUser's own shutdown throws.
				Пользователи.remove(_sessionID);
				System.out.print("\r\nВыход из системы: "+u.loginName+",  "+new Date(System.currentTimeMillis())+"");
				u.loginOff();
			}
		}
		catch(Exception ex) {
			System.out.print("Users:"+ex.getMessage());
			throw ex;
		}
	}

	/**
	 * Завершить все текущие сеансы пользователей
	 */
	public static void loginOffForAll() throws Exception {
		try {
			Enumeration enumeration=Пользователи.keys();
			while( enumeration.hasMoreElements() ) {
				Object key=enumeration.nextElement();
				// Any failure stops the loop and is rethrown, so later sessions stay logged in.
				loginOff(""+key);
			}
		}
		catch(Exception ex) {
			System.out.print("Users.loginOffForAll:"+ex.getMessage());
			throw ex;
		}
	}

}
