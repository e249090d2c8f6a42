/*
 * Brings the database to a requested schema version and packs update files. check_version reads
 * the stored version, backs the database up with an external tool, then applies each missing
 * version in ascending order through execute. execute unpacks that version's file and hands its
 * XML to execute_update_file. All three share the static statement Транзакция, which check_version
 * creates and closes, so execute and execute_update_file work only while check_version runs.
 * compress, run from main, deflates a source update file into the packed form.
 */
package App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import nanoxml.XMLElement;

import tool.Arh;
import tool.Date;

public class Updates {

	public static String separator=File.separator;

	private static Statement Транзакция;

	public static void check_version(int version) throws Exception {

		int версияБазы=0;

		try {
			Транзакция=App_2.app.MainDBConnection.createStatement();

			String Запрос=" SELECT sysproperty.sysversion FROM sysproperty ";

			ResultSet РезультатЗапроса = Транзакция.executeQuery(Запрос);
			if (РезультатЗапроса.next()) версияБазы=РезультатЗапроса.getInt(1);
			else throw new Exception("Версия базы данных не определена.");

			// A value above 1000 is the marker that execute writes before applying a version, so a
			// stored 1005 means update 5 started and never finished.
			if (версияБазы > 1000) throw new Exception(" завершено неудачно, восстановите резервную копию бд.");

			if (version==версияБазы) return;

			if (version<версияБазы) throw new Exception("Текущая версия БД: "+версияБазы+", установите обновление для версии - "+версияБазы);

			if (version>версияБазы) {
				if (dbbackup()!=0) throw new Exception("Создание копии БД завершено неудачно.");
				// Example: stored 175 and requested 177 run execute(176) then execute(177); a
				// failure stops the loop and leaves that version's marker stored.
				for(int i=версияБазы+1;i<=version;i++) execute(i);
			}

			System.out.print("\r\nОбновление БД: Ok");
		}
		catch(Exception ex) {
			throw new Exception("Обновление БД : "+ex.getMessage());
		}
		finally {
			// Errors from closing are ignored so they cannot replace the result or the thrown
			// message.
			try { if (Транзакция!=null) Транзакция.close(); }
			catch(Exception ex) {}
		}
	}

	public static void main(String[] args) throws Exception {
		compress("177","M:\\UFR_MOVEDOC9\\");
	}

	private static boolean compress(String NumVer,String path) {

		try {

			FileInputStream FIS=new FileInputStream( path+"update"+separator+"src"+separator+"update.u"+NumVer);
			// The whole file is read into one buffer sized by available().
			int SizeFile = FIS.available();
			byte[] buffer = new byte[SizeFile];
				FIS.read(buffer);
				FIS.close();

			long StartTime=System.currentTimeMillis();
			// Compression level 2 on the 0–9 scale of Deflater.
			Deflater DF=new Deflater(2);

			// Output goes to update/update.NNN, the name that execute looks for under the
			// application path.
			FileOutputStream FOS=new FileOutputStream(path+"update"+separator+"update."+NumVer);
			DeflaterOutputStream dos = new DeflaterOutputStream(FOS,DF,SizeFile);

				dos.write(buffer,0,SizeFile);
				dos.finish();
				dos.close();
				FOS.close();

			long StopTime=System.currentTimeMillis();

			System.out.print("\r\ncompress and write time: "+(StopTime-StartTime)+" ms");

			return true;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			// Any I/O failure is printed and reported as false instead of thrown.
			return false;
		}

	}

// -----------------------------------------------------------------------------
// копирование базы данных
// -----------------------------------------------------------------------------
	private static final int dbbackup() throws Exception {
		try {
			Date tmpDate=Date.getToday();
			String tmpStr=DateFormat.getTimeInstance().format(new java.util.Date(System.currentTimeMillis()));
			// Colons from the time text are replaced because ':' is not allowed in Windows file
			// names.
			tmpStr=tmpStr.replace(':','-');

			File directory=new File(App_2.app.path+File.separator+"Database"+File.separator+tmpDate.toNormal()+"-"+tmpStr);
			directory.mkdir();

			System.out.print("\r\nСоздание резервной копии БД (dbbackup).. ");

			Runtime r=Runtime.getRuntime();
			Process p=r.exec(
				App_2.app.path+File.separator+"bin"+File.separator+"dbbackup.exe -d -t -c \"dbf="+App_2.app.path+File.separator+"Database"+File.separator+"movedoc.db;dbn=movedoc;uid=dba;pwd=DB_PASSWORD\" "+ directory.getAbsolutePath()
			);
			// Blocks until the backup tool exits; its exit value is returned, and check_version
			// treats anything but 0 as failure.
			p.waitFor();

			System.out.print("\r\nOk ["+p.exitValue()+"]");

			return p.exitValue();
		}
		catch(Exception ex) {
			throw new Exception("Создание копии БД:"+ex.getMessage());
		}
	}

	private static void execute(int version) throws Exception {
		try {
			System.out.print("\r\nОбновление версии  -  "+version);

			if (version>1) {
				Транзакция.executeUpdate("begin transaction");
				// Stores 1000+version, for example 1176 for 176, so an interruption leaves a value
				// that check_version refuses; version 1 skips this marker.
				String Запрос="UPDATE sysproperty SET sysversion = "+(1000+version);
				Транзакция.executeUpdate(Запрос);
				Транзакция.executeUpdate("commit transaction");
			}

			String ver_a=""+version;
				// Pads to three digits: 7 becomes "007" and 42 becomes "042"; a four-digit version
				// makes substring throw.
				ver_a="000".substring(ver_a.length())+ver_a;
			String FileName=App_2.app.path+separator+"update"+separator+"update."+ver_a;

			String src=Arh.decompress_File(FileName);
			execute_update_file(src);


			Транзакция.executeUpdate("begin transaction");
			// The plain version is stored only after every instruction in the file succeeded or
			// was skipped.
			String Запрос="UPDATE sysproperty SET sysversion = "+version;
			Транзакция.executeUpdate(Запрос);
			Транзакция.executeUpdate("commit transaction");
		}
		catch(Exception ex) {
			throw new Exception("\r\nверсия : "+version+" : "+ex.getMessage());
		}
	}

	private static void execute_update_file(String BuffStr) throws Exception {
		String  Block=null;
		try {
			XMLElement RootElement=new XMLElement();
			RootElement.parseString(BuffStr,0);
			
			// The root element must be <update>; its children run in document order.
			if (!RootElement.getTagName().equals("update")) throw new Exception("Не найден элемент : "+"update"+".");
			
			Vector ChildElements=RootElement.getChildren();
			for(int i=0;i<ChildElements.size();i++) {
				// Reset for each child so an error message never shows the previous instruction's
				// text.
				Block=null;

				XMLElement ChildElement=(XMLElement)ChildElements.elementAt(i);

System.out.print("\r\n"+i);

				String ElementName=ChildElement.getTagName(); 

				if (ElementName.equals("message")) {
					Block=ChildElement.getContents();
					System.out.print(Block);
				}

				if (ElementName.equals("reestr")) {
					String IgnoreError=ChildElement.getProperty("IGNOREERROR");

					try {
						System.out.print("import reestr data...");


						// Fetching the first child throws when the element has none, and that
						// error then follows the IGNOREERROR rule.
						ChildElement.getChildren().elementAt(0);
					}
					catch(Exception ex) {
						// Only the exact value "Yes" turns an error into a printed skip; a missing
						// attribute or any other value aborts the update.
						if (IgnoreError==null || !IgnoreError.equals("Yes")) throw new Exception("Инструкция: "+Block+"\r\n Проблема: "+ex.getMessage());
						else System.out.print(" Skip error - "+ex.getMessage());
					}
				}

				if (ElementName.equals("query")) {
					Block=ChildElement.getContents().trim();
					String IgnoreError=ChildElement.getProperty("IGNOREERROR");

					try {
						// Each query runs in its own transaction, so earlier queries stay
						// committed when a later one fails.
						Транзакция.executeUpdate("begin transaction");
						Транзакция.executeUpdate(Block);
						Транзакция.executeUpdate("commit transaction");
					}
					catch(Exception ex) {
						// The failed query is rolled back before deciding whether to abort.
						Транзакция.executeUpdate("rollback transaction");
						if (IgnoreError==null || !IgnoreError.equals("Yes")) {
							throw new Exception("Инструкция: "+Block+"\r\n Проблема: "+ex.getMessage());
						}
						else System.out.print(" Skip error - "+ex.getMessage());
					}
				}
				
				System.out.print(" Ok");
			}
		}
		catch(Exception ex) {
			throw ex;
		}
	}
}
