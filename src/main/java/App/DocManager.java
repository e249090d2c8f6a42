/*
 * Document search and numbering over the shared main connection, each method wrapped in its own
 * explicit transaction. The two search methods split the "Text" argument on spaces, match each
 * word as a substring of d_dictionary words joined through link_math, and leave the matching
 * document ids in link_match_tmp under the user's session id. The AND variant keeps only documents
 * found for every word, and the OR variant stores every match. setOccupyNumber reserves the next
 * document number of a type for the current year and records it in number_of_document.
 */
package App;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

public class DocManager implements Dialog
{


    /**
     * Returns ResultCodeOk once link_match_tmp holds this session's AND result. Any failure rolls
     * back and is rethrown with the search name prepended.
     */
    public static String searchTextAND(Hashtable arg, SUser user) throws Exception
    {
        Statement Транзакция = null;
        PreparedStatement ПоискСлова = null;

        StringBuffer TmpText = new StringBuffer();
        StringBuffer TmpResult = new StringBuffer();

        String Запрос = "";
        Vector Слова = new Vector();
        Vector Документы = new Vector();
        Vector TmpDoc = new Vector();

        TmpText = new StringBuffer( (String) arg.get("Text"));

        int UserSessionID = new Integer(user.getSessionId()).intValue();

        //разбиваем текст на слова, разделенные пробелом
        for (int i = 0; i < TmpText.length(); i++)
        {
            char CurrChar = TmpText.charAt(i);
            if (CurrChar == ' ')
            {
                Слова.addElement(TmpResult); //заполняем вектор Слова
                TmpResult = new StringBuffer();
            }
            else
            {
                TmpResult.append(CurrChar);
            }

        }
        // The last word has no trailing space, so it is added after the loop. Consecutive, leading
        // or trailing spaces produce empty words: "a  b" gives "a", "", "b". An empty word becomes
        // the pattern "%%", which matches every dictionary word.
        Слова.addElement(TmpResult);
        try
        {
            Транзакция = App_2.app.MainDBConnection.createStatement();
            Транзакция.executeUpdate("begin transaction");
            // Earlier results of this session are deleted first, so after the commit the table
            // holds only this search's documents.
            Запрос = "DELETE FROM link_match_tmp WHERE sessionid = " + UserSessionID;
            Транзакция.executeUpdate(Запрос);

      Запрос = "SELECT link_math.addr_document FROM d_dictionary, link_math " +
               "WHERE link_math.addr_dictionary = d_dictionary.id and " +
               "d_dictionary.word like ?";
      ПоискСлова = App_2.app.MainDBConnection.prepareStatement(Запрос);

      // остаются только документы, найденные по всем словам
      for (int i = 0; i < Слова.size(); i++)
      {
        TmpResult = (StringBuffer)Слова.elementAt(i);
        // The like pattern makes each word match inside longer dictionary words, so "dog" also
        // finds "hotdog".
        ПоискСлова.setString(1, "%" + TmpResult + "%");
        ResultSet Результат = ПоискСлова.executeQuery();
        while (Результат.next())
        {
          int DocumentID = Результат.getInt("addr_document");
          // The first word seeds the set. Each later word keeps only ids already present, compared
          // as strings: {5,7} followed by {7,9} leaves {7}.
          if (i > 0)
          {
            if (Документы.contains(DocumentID + ""))
            {
              // A document linked to several matching dictionary words is added once per link.
              // These duplicates carry into Документы and lead to repeated inserts below.
              TmpDoc.addElement(DocumentID + "");
            }
          }

          else
          {
            TmpDoc.addElement(DocumentID + "");
          }
        }

        // Replacing the set after every word means that a word with no matches empties it for all
        // the words that follow.
        Документы = TmpDoc;
        TmpDoc = new Vector();

      }


      for (int i = 0; i < Документы.size(); i++)
      {
        int DocumentID = new Integer( (String) Документы.elementAt(i)).intValue();

        Запрос = "INSERT INTO link_match_tmp ( sessionid, addr_document ) " +
                 "VALUES ( " + UserSessionID + ", " + DocumentID + ")";


        Транзакция.executeUpdate(Запрос);

      }
            Транзакция.executeUpdate("commit transaction");
            return ResultCodeOk;
        }
        catch (Exception ex)
        {
            if (Транзакция != null) Транзакция.executeUpdate("rollback transaction");
            throw new Exception("индексы по поиску AND:" + ex);
        }
        finally
        {
            if (ПоискСлова != null)
            {
                ПоискСлова.close();
            }
            if (Транзакция != null)
            {
                Транзакция.close();
            }
        }
    }


  /**
   * Returns ResultCodeOk once link_match_tmp holds every document that matches any word for this
   * session. A failure rolls back the open transaction and is rethrown with a prefix.
   */
  public static String searchTextOR(Hashtable arg, SUser user) throws Exception
  {
      Statement Транзакция = null;
      PreparedStatement ВставкаСлова = null;

      StringBuffer TmpText = new StringBuffer();
      StringBuffer TmpResult = new StringBuffer();

      String Запрос = "";
      Vector Слова = new Vector();
      Vector Документы = new Vector();

      TmpText = new StringBuffer( (String) arg.get("Text"));

      int UserSessionID = new Integer(user.getSessionId()).intValue();

      //разбиваем текст на слова, разделенные пробелом
      for (int i = 0; i < TmpText.length(); i++)
      {
          char CurrChar = TmpText.charAt(i);
          if (CurrChar == ' ')
          {
              Слова.addElement(TmpResult); //заполняем вектор Слова
              TmpResult = new StringBuffer();
          }
          else
          {
              TmpResult.append(CurrChar);
          }

      }
      Слова.addElement(TmpResult);

      try
      {
          Транзакция = App_2.app.MainDBConnection.createStatement();
          Транзакция.executeUpdate("begin transaction");
          Запрос = "DELETE FROM link_match_tmp WHERE sessionid = " + UserSessionID;
          Транзакция.executeUpdate(Запрос);
          // The delete is committed on its own, so a failure during the inserts rolls back only
          // the inserts and leaves this session's old rows removed.
          Транзакция.executeUpdate("commit transaction");

          Транзакция.executeUpdate("begin transaction");
          // Each word's INSERT ... SELECT copies its matches straight into the table without
          // removing duplicates, so a document found by two words gets two rows.
          Запрос = new StringBuilder()
              .append("INSERT INTO link_match_tmp ( sessionid, addr_document ) ")
              .append("SELECT  ").append(UserSessionID).append(", link_math.addr_document ")
              .append("FROM d_dictionary, link_math ")
              .append("WHERE link_math.addr_dictionary = d_dictionary.id and ")
              .append("d_dictionary.word like ?")
              .toString();
          ВставкаСлова = App_2.app.MainDBConnection.prepareStatement(Запрос);
          for (int i = 0; i < Слова.size(); i++)
          {
              TmpResult = (StringBuffer)Слова.elementAt(i);

              ВставкаСлова.setString(1, "%" + TmpResult + "%");
              ВставкаСлова.executeUpdate();
          }

          Транзакция.executeUpdate("commit transaction");
          return ResultCodeOk;
      }
      catch (Exception ex)
      {
        if (Транзакция != null) Транзакция.executeUpdate("rollback transaction");
        throw new Exception("индексы по поиску OR:" + ex);
      }
      finally
      {
          if (ВставкаСлова != null)
          {
              ВставкаСлова.close();
          }
          if (Транзакция != null)
          {
              Транзакция.close();
          }
      }
  }

  /**
   * Reads "Type_Doc" from arg as a numeric string and returns the reserved number as "ResultCode =
   * Ok | NumberDoc = n". The max read and the insert share one transaction, and a failure rolls
   * back.
   */
  public static String setOccupyNumber(Hashtable arg, SUser user) throws Exception
  {
    int ГРУППА_ДОКУМЕНТА = 0;
    int АТРИБУТ_ДОКУМЕНТА = 0;
    int NUM_INDOC = 0;
    int NUM_OUTDOC = 0;
    int NUM_INPROJ = 0;
    int NUM_OUTPROJ = 0;
    int NUM_NORMDOC = 0;

    int Type_Doc = new Integer((String) arg.get("Type_Doc")).intValue();

    int NumberDoc = 0;

    Statement ExStatement = null;

    try
    {
      ExStatement = App_2.app.MainDBConnection.createStatement();
      ExStatement.executeUpdate("begin transaction");

      String Запрос = "SELECT addr_group_document, attr FROM type_of_document WHERE id = " + Type_Doc;

      ResultSet РезультатЗапроса = ExStatement.executeQuery(Запрос);
      // If the type id has no row, the group and attribute stay 0. No shared-numbering rule then
      // applies, and the number is taken for Type_Doc itself.
      if (РезультатЗапроса.next())
      {
        ГРУППА_ДОКУМЕНТА = РезультатЗапроса.getInt(1);
        АТРИБУТ_ДОКУМЕНТА = РезультатЗапроса.getInt(2);
      }

      // при общей нумерации номер берётся по первому типу документа группы
      if (АТРИБУТ_ДОКУМЕНТА == ВХОД_И_ИСХОД_ДОКУМЕНТЫ || АТРИБУТ_ДОКУМЕНТА == ВХОД_И_ИСХОД_ПРОЕКТЫ || АТРИБУТ_ДОКУМЕНТА == НОРМАТИВЫЕ_ДОКУМЕНТЫ)
      {
        Запрос = "SELECT num_indoc, num_outdoc, num_inproj, num_outproj, num_normdoc FROM system_set";
        РезультатЗапроса = ExStatement.executeQuery(Запрос);
        if (РезультатЗапроса.next())
        {
          NUM_INDOC = РезультатЗапроса.getInt(1);
          NUM_OUTDOC = РезультатЗапроса.getInt(2);
          NUM_INPROJ = РезультатЗапроса.getInt(3);
          NUM_OUTPROJ = РезультатЗапроса.getInt(4);
          NUM_NORMDOC = РезультатЗапроса.getInt(5);
        }
        Запрос = "";
        // A rule applies only when its system_set flag equals ДА. Later rules overwrite Запрос,
        // and the НОРМАТИВЫЕ_ДОКУМЕНТЫ rule ignores the group.
        if (АТРИБУТ_ДОКУМЕНТА == ВХОД_И_ИСХОД_ДОКУМЕНТЫ && ГРУППА_ДОКУМЕНТА == ВХОДЯЩИЕ && NUM_INDOC == ДА)
        {
          Запрос = "SELECT min(id) FROM type_of_document WHERE addr_group_document = 1 and attr = 3";
        }
        if (АТРИБУТ_ДОКУМЕНТА == ВХОД_И_ИСХОД_ДОКУМЕНТЫ && ГРУППА_ДОКУМЕНТА == ИСХОДЯЩИЕ && NUM_OUTDOC == ДА)
        {
          Запрос = "SELECT min(id) FROM type_of_document WHERE addr_group_document = 2 and attr = 3";
        }
        if (АТРИБУТ_ДОКУМЕНТА == ВХОД_И_ИСХОД_ПРОЕКТЫ && ГРУППА_ДОКУМЕНТА == ВХОДЯЩИЕ && NUM_INPROJ == ДА)
        {
          Запрос = "SELECT min(id) FROM type_of_document WHERE addr_group_document = 1 and attr = 4";
        }
        if (АТРИБУТ_ДОКУМЕНТА == ВХОД_И_ИСХОД_ПРОЕКТЫ && ГРУППА_ДОКУМЕНТА == ИСХОДЯЩИЕ && NUM_OUTPROJ == ДА)
        {
          Запрос = "SELECT min(id) FROM type_of_document WHERE addr_group_document = 2 and attr = 4";
        }
        if (АТРИБУТ_ДОКУМЕНТА == НОРМАТИВЫЕ_ДОКУМЕНТЫ && NUM_NORMDOC == ДА)
        {
          Запрос = "SELECT min(id) FROM type_of_document WHERE attr = 7";
        }
        // Shared numbering replaces Type_Doc with the smallest type id having the same attribute,
        // and the same group except for normative documents. All such types then read and record
        // one sequence. For example, type 12 with group 1, attr 3, num_indoc = 1 and a minimum id
        // of 10 uses type 10.
        if (!Запрос.equals(""))
        {
          РезультатЗапроса = ExStatement.executeQuery(Запрос);
          if (РезультатЗапроса.next())
          {
            Type_Doc = РезультатЗапроса.getInt(1);
          }
        }
      }

      Запрос = " SELECT max(num) FROM number_of_document " +
          " WHERE year(date_out) = year(today()) and type_document = " + Type_Doc;

      РезультатЗапроса = ExStatement.executeQuery(Запрос);
      // max returns one row even when there are no matches. If the type has no numbers this year
      // it is NULL, getInt gives 0, and NumberDoc becomes 1. Otherwise a max of 41 gives 42.
      if (РезультатЗапроса.next())
      {
        NumberDoc = РезультатЗапроса.getInt(1);
        NumberDoc++;
      }
      else
      {
        NumberDoc++;
      }

      // The number is stored with today's date, a null addr_user and the requesting user as
      // creator. Within the transaction this insert makes the number the current maximum for later
      // calls.
      Запрос = " INSERT INTO number_of_document ( num, type_document, date_out, addr_user, addr_user_create) " +
          " VALUES ( " + NumberDoc + "," + Type_Doc + ", today(), null, " + user.getId() + ") ";
      ExStatement.executeUpdate(Запрос);

      ExStatement.executeUpdate("commit transaction");

      return ResultCodeOk + DV + "NumberDoc = " + NumberDoc;

    }
    catch (Exception ex)
    {
      if (ExStatement != null) ExStatement.executeUpdate("rollback transaction");
      throw new Exception("setOccupyNumber:" + ex);
    }
    finally
    {
      if (ExStatement != null)
      {
        ExStatement.close();
      }
    }
  }


}
