/*
 * Serves licensing and maintenance requests: execute picks a handler by the "Name" argument, gives
 * each database handler one Statement and always closes it, and turns any exception into an
 * "ResultCode = Err" string. The PIN flow runs in order: createPin stores an encoded
 * "random-cr-cd" string in sysproperty.cp, getKey encodes the PIN's first segment into a key, and
 * registred accepts that key only if it decodes back to the same segment, then stores cr, cd and
 * cu and clears cp.
 */
package App;

import java.io.File;
import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.StringTokenizer;

import tool.Util;

public class ReportSynchro implements Dialog {
	static final int INT = java.sql.Types.INTEGER;
	static final int CHAR = java.sql.Types.VARCHAR;
	static final int TIMESTAMP = java.sql.Types.TIMESTAMP;
	static final int NUMERIC = java.sql.Types.NUMERIC;
	static final int TINYINT = java.sql.Types.TINYINT;


	/**
	 * Builds a 6-character random string plus "-cr-cd" (cr=R, cd=D gives "abcdef-R-D"), stores its
	 * Util.code form in cp, and returns the plain form to the caller. On failure it rolls back and
	 * rethrows.
	 */
	private static String createPin(Hashtable param, Statement Транзакция) throws Exception
	{
		String Строка = "";
		
		try {
				String cr = (String)param.get("cr");
				String cd = (String)param.get("cd");
				
				Строка = Transformer.getRandomString(6);
				Строка += "-" + cr + "-" + cd;
				String TmpStr = Util.code(Строка);
				
				String Запрос = "UPDATE sysproperty SET cp = '" + TmpStr + "'";
				
				Транзакция.executeUpdate("begin transaction");
				Транзакция.executeUpdate(Запрос);
				Транзакция.executeUpdate("commit transaction");
		}
		catch (Exception ex)
		{
			Транзакция.executeUpdate("rollback transaction");
			throw new Exception(""+ex);
		}
		return "ResultCode = Ok |  Txt = " + Строка;
	} /* end createPin */
	
	/**
	 * A null "Name" throws inside the try and is reported as an Err string; a name matching no
	 * branch returns the empty string.
	 */
	public static String execute(CmdArgs args) {
		
		String Результат = "";
    
    	Statement Соединение = null;
    
    	try {
			String НазваниеОтчета = (String) args.hashtable.get("Name");
    
			Соединение = App_2.app.MainDBConnection.createStatement();
    
			if(НазваниеОтчета.equals("createPin"))
			{
				Результат = createPin(args.hashtable, Соединение);
				НазваниеОтчета = null;
			}
			else if(НазваниеОтчета.equals("getKey"))
			{
				Результат = getKey(args.hashtable);
				НазваниеОтчета = null;
			}
			else if(НазваниеОтчета.equals("Reg"))
			{
				Результат = registred(args.hashtable, Соединение);
				НазваниеОтчета = null;
			}
			else if(НазваниеОтчета.equals("getPin"))
			{
				Результат = getPin(Соединение);
				НазваниеОтчета = null;
			}
			else if(НазваниеОтчета.equals("getErrinfo"))
			{
				Результат = getErrinfo(args.hashtable);
				НазваниеОтчета = null;
			}
			else if(НазваниеОтчета.equals("codeToUTF8"))
			{
				Результат = codeToUTF8(args.hashtable);
				НазваниеОтчета = null;
			}
    
    
			return Результат;
    	}
    	catch (Exception ex) { 
	    		ex.printStackTrace();
	    		return "ResultCode = Err | MSG =  = " + ex;
    	}
    	finally {
			try {
				if(Соединение != null)
					Соединение.close();
            	}
        	catch (Exception ex1)  {
            	 ex1.printStackTrace();
        	}
    	}
	} /* end execute */
	
	
	/**
	 * Only RowID reaches CodingToUTF8.execute; the result is wrapped in the usual Ok reply.
	 */
	private static String codeToUTF8(Hashtable param) throws Exception {
		
		String SrcFile = (String)param.get("SrcFile");
		String TrgFile = (String)param.get("TrgFile");
		String RowID = (String)param.get("RowID");
		
		String ResStr = CodingToUTF8.execute(RowID);
		
		return "ResultCode = Ok | Text = " + ResStr;
	} /* end codeToUTF8 */
	
	
	
	private static String getErrinfo(Hashtable param) throws Exception {
		
		String FileName = (String)param.get("FileName"); 
		
		// The canonical-path check refuses names that resolve outside App_2.app.path, such as ones
		// using "..", before the file is opened.
		File ErrFile = new File(App_2.app.path + File.separator + FileName);
		if(!ErrFile.getCanonicalPath().startsWith(new File(App_2.app.path).getCanonicalPath() + File.separator))
			throw new Exception("Файл вне каталога сервера: " + FileName);
		FileInputStream FIS = new FileInputStream(ErrFile);
		
		int SizeFile = FIS.available();
		
		byte[] buffer = new byte[SizeFile];
		
		FIS.read(buffer);
		FIS.close();
		
		String ResStr = new String(buffer);
		
		return "ResultCode = Ok | Text = " + ResStr;
	} /* end getErrinfo */
	
	
	
	/**
	 * Takes the text before the first "-" of the PIN and returns it encoded with Util.code;
	 * registred expects this value back as "Key".
	 */
	protected static String getKey(Hashtable param) throws Exception {
		String Строка = "";

		String Pin = (String)param.get("Pin");
		StringTokenizer TmpVal = new StringTokenizer(Pin, "-");

		Строка = TmpVal.nextToken();
		Строка = Util.code(Строка);

		return "ResultCode = Ok |  Txt = " + Строка;
	} /* end getKey  */


	/**
	 * Reads the first sysproperty row; cp, cd and cr are decoded, cu is returned as stored. If
	 * there is no row every field stays empty. A null cp is treated as empty before decoding.
	 */
	private static String getPin(Statement Транзакция) throws Exception
	{
		String cd = "";
		String cr = "";
		String cu = "";
		String Строка = "";
  
		String Запрос = "SELECT cp, cd, cr, cu FROM sysproperty";
		java.sql.ResultSet Р = Транзакция.executeQuery(Запрос); 

		if(Р.next())
		{
			Строка = Р.getString("cp");
			if(Строка == null) Строка = "";
			Строка =  Util.decode(Строка);
			cd = Р.getString("cd");
			cd = Util.decode(cd);		
			cr = Р.getString("cr");
			cr = Util.decode(cr);	      
			cu = Р.getString("cu");
		}
		return "ResultCode = Ok |  Txt = " + Строка + " | " + " cd = " + cd + " | " +
				" cr = " + cr + " | " + " cu = " + cu + " | " + " All = " + App_2.All_account;
	} /* end getPin */


	/**
	 * Command-line entry: it prints getKey's reply only when there are exactly two arguments and
	 * the first matches the built-in literal, and it silently ignores any error.
	 */
	public static void main(String[] args) throws Exception {
		try {
			if(args.length  != 2)
				return;

			String pass = args[0];
			String txt = args[1];
			if(pass == null)
				return;

			if(pass.compareTo("<PASSWORD>") != 0)
				return;

			Hashtable param = new Hashtable();
			param.put("Pin", txt);

			String res = getKey(param);

			System.out.print(res);
		}
		catch(Exception ex)
		{}
	} /* end main */


	private static String registred(Hashtable param, Statement Транзакция) throws Exception {

		String Result = "";

		String Key = (String)param.get("Key");
		String Pin = (String)param.get("Pin");
		String cu = (String)param.get("cu");

		// The PIN must have at least five "-" segments: "P-R-D1-D2-D3" gives Pin "P", cr "R" and
		// cd "D1-D2-D3"; fewer segments throw NoSuchElementException.
		StringTokenizer TokenPin = new StringTokenizer(Pin, "-");
		Pin = TokenPin.nextToken();
		String cr = TokenPin.nextToken();
		String cd = TokenPin.nextToken();
		cd += "-" + TokenPin.nextToken();
		cd += "-" + TokenPin.nextToken();

		// The key is valid only when its decoded form equals the PIN's first segment; otherwise
		// nothing is written.
		Result = Util.decode(Key);

		if(Result.equals(Pin) == false)
		{
			return "ResultCode = Err |  Txt = Неверный ключ...";
		}

		cr = Util.code(cr);
		cd = Util.code(cd);
		// экранируем кавычки во внешнем значении перед вставкой в запрос
		if(cu != null)
			cu = cu.replace("'", "''");

		// Resetting cp to empty marks the PIN as used, so getPin then reports an empty Txt.
		String Запрос = "UPDATE sysproperty SET" +
		" cr = '" + cr + "'," +
		" cd = '" + cd + "'," +
		" cp = '', cu = '" + cu + "'";

		try {
			Транзакция.executeUpdate("begin transaction");
			Транзакция.executeUpdate(Запрос);
			Транзакция.executeUpdate("commit transaction");
		}
		catch (Exception ex)
		{
			Транзакция.executeUpdate("rollback transaction");
			throw new Exception("" + ex);
		}

		return "ResultCode = Ok |  Txt = " + Result;
	} /* end registred */
}
