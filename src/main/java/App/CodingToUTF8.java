/*
 * Converts text to UTF-8 in two ways: coding copies a file into a new UTF-8 file, and execute
 * reads the Cp1251 bytes of one c_file_converter row and writes the decoded text into data_utf8 of
 * the same row. execute works inside an explicit transaction on the shared main connection and
 * rolls back when any step fails.
 */
package App;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class CodingToUTF8
{


  public static void main(String[] str) throws Exception
  {
  }




  private static String errMessage="";



  public static String coding(String SrcFile, String TrgFile) throws Exception
  {
    // The reader gets no charset argument, so the source file is decoded with the JVM default
    // charset; only the writer below is fixed to UTF-8.
    InputStreamReader isr = new InputStreamReader(new FileInputStream(SrcFile));
    OutputStreamWriter osw;
    try
      {
        osw = new OutputStreamWriter(new FileOutputStream(TrgFile), "UTF-8");
      }
      catch(Exception e)
      {
        // If the target cannot be opened, the reader that is already open is closed before the
        // exception goes on to the caller.
        isr.close();
        throw e;
      }

    try
      {
        int i=0;
        // Copies one char at a time until read returns -1. Success returns an empty string, while
        // a failure during the copy is reported as a returned message string rather than a thrown
        // exception.
        while((i=isr.read())!=-1)
              {
                osw.write(i);
              }
        System.out.print("\r\nФайл "+TrgFile+" сформирован.");
        return "";
      }
      catch(Exception e)
      {
        isr.close();
        osw.close();
        return "Ошибка в методе coding, класс - CodingToUTF8 "+e.getMessage();
      }
      finally
      {
        if (isr != null)
            {
              isr.close();
              osw.close();
            }
      }

  }





  public static String execute(String RowID) throws Exception
  {
   Statement Tran=null;
   PreparedStatement pstmt=null;
   PreparedStatement pselect=null;

   String Запрос="";
   String ResBlob="";
   String SrcBlob=null;
   byte[] tmpbyte=null;

   try
    {
     Tran=App_2.app.MainDBConnection.createStatement();
     Tran.executeUpdate("begin transaction");
     Запрос="SELECT data_cp1251 FROM c_file_converter WHERE id = ?";
     pselect=App_2.app.MainDBConnection.prepareStatement(Запрос);
     pselect.setString(1, RowID);
     ResultSet Результат = pselect.executeQuery();
     if (Результат.next())
     {
       // If no row has this id, tmpbyte stays null, the String constructor below throws, and the
       // catch rolls back and rethrows the error wrapped.
       tmpbyte = Результат.getBytes(1);
     }

      SrcBlob = new String (tmpbyte , "Cp1251");

      // Encoding to UTF-8 and decoding again gives back the same Java string, so the parameter
      // carries the text decoded from Cp1251; the bytes finally stored depend on the driver and
      // the column type.
      tmpbyte=SrcBlob.getBytes("utf-8");
      ResBlob=new String(tmpbyte, "utf-8");

     // текст передаётся параметром, чтобы кавычки в нём не ломали запрос
     Запрос="UPDATE c_file_converter SET data_utf8 = ? WHERE id = ?";
     pstmt=App_2.app.MainDBConnection.prepareStatement(Запрос);
     pstmt.setString(1, ResBlob);
     pstmt.setString(2, RowID);
     pstmt.executeUpdate();
     Tran.executeUpdate("commit transaction");

     return "";

    }
    catch (Exception ex)
    {
      if (Tran!=null) Tran.executeUpdate("rollback transaction");
      throw new Exception("\r\nошибка в методе execute класс CodingToUTF8:"+ex);
    }
    finally
    {
     if (pselect!=null) pselect.close();
     if (Tran!=null){Tran.close(); if (pstmt!=null) pstmt.close();}
    }



  }


}
