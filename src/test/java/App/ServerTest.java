/*
 * Checks login, logoff, session lookup and command dispatch against a server whose database holds
 * only the tester account.
 */
package App;

import static App.TestServer.login;
import static App.TestServer.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServerTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
	}

	@Test
	void loginGivesASessionAndLoginOffEndsIt() throws Exception {
		String session = login();
		// Only tester is in users, so one account is counted at startup.
		assertEquals(1, App_2.All_account);
		assertEquals("ResultCode = Ok", send("Command", "loginOff", "SessionID", session));
		// An ended session is unknown, so a second loginOff is an error.
		assertTrue(send("Command", "loginOff", "SessionID", session).startsWith("ResultCode = Err | ErrText = "));
	}

	@Test
	void loginRefusesAWrongPasswordAndAnotherClientVersion() throws Exception {
		String wrongPassword = send("Command", "login", "UserName", "tester", "Password", "PW", "SysVersion", "9", "SubVersion", "52");
		assertTrue(wrongPassword.startsWith("ResultCode = Err | ErrText = "), wrongPassword);
		// A wrong password ends with error code -2.
		assertTrue(wrongPassword.endsWith("| ErrCode = -2"), wrongPassword);
		String oldClient = send("Command", "login", "UserName", "tester", "Password", "pw", "SysVersion", "9", "SubVersion", "51");
		assertTrue(oldClient.startsWith("ResultCode = Err | ErrText = "), oldClient);
		// Client version 9.51 against the server's 9.52 ends with error code -1.
		assertTrue(oldClient.endsWith("| ErrCode = -1"), oldClient);
	}

	@Test
	void aSecondLoginFromTheSameAddressEndsTheFirstSession() throws Exception {
		// All HTTP logins come from the same local address, so the second login replaces the first
		// session.
		SUser first = SUsers.get(login());
		String second = login();
		assertFalse(SUsers.Пользователи.contains(first));
		assertEquals(1, SUsers.Пользователи.size());
		assertEquals("ResultCode = Ok", send("Command", "loginOff", "SessionID", second));
	}

	@Test
	void manyClientsLoggedInAtOnceEachKeepTheirOwnSession() throws Exception {
		Hashtable<String, String> fields = new Hashtable<>(Map.of("UserName", "tester", "Password", "pw", "SysVersion", "9", "SubVersion", "52"));
		// Calls SUsers.login directly with 500 distinct addresses, so no session replaces another.
		for (int i = 0; i < 500; i++) SUsers.login(fields, "client" + i);
		assertEquals(500, SUsers.Пользователи.size());
		// Ends all sessions so later tests start with none.
		SUsers.loginOffForAll();
	}

	@Test
	void aCommandNeedsAKnownSessionAndAKnownName() throws Exception {
		// Session "1" is unknown, so the command is refused before it runs.
		assertTrue(send("Command", "setOccupyNumber", "SessionID", "1", "Type_Doc", "1").startsWith("ResultCode = Err | ErrText = "));
		String session = login();
		assertTrue(send("Command", "noSuchCommand", "SessionID", session).startsWith("ResultCode = Err | ErrText = "));
		send("Command", "loginOff", "SessionID", session);
	}
}
