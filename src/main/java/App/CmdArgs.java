package App;

import java.util.Hashtable;

/**
 * Аргументы команды: поля запроса и пользователь сеанса
 */
public class CmdArgs {
	public Hashtable hashtable;
	public SUser user;
}
