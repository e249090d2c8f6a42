/*
 * Holds one logged-in user's identity, client address and timing data. The constructor assigns a
 * random session ID and stamps LastRequest with the current time of day.
 */
package App;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.Date;

public class SUser{
		private static final SecureRandom RANDOM = new SecureRandom();
		private String sessionID;
		private int    ID;
	public  String fullName;
	public  String loginName;
	public  String ipAddress;
	public  String LastRequest;
	public long LastTimeCalled = 0;

	public SUser (int _ID, String _loginName, String _fullName, String _ipAddress) throws Exception{
		ID          = _ID;
		fullName    = _fullName;
		loginName   = _loginName;
		ipAddress   = _ipAddress;
		// SecureRandom.nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, so the session ID is a
		// non-negative decimal string.
		sessionID   = "" + RANDOM.nextInt(Integer.MAX_VALUE);
		LastRequest = DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis()));
	}

	public String getId() {
		return "" + ID;
	}

	public String getSessionId() {
		return sessionID;
	}

	protected void loginOff() throws Exception {
	}
}
