/*
 * Runs database reports on background threads and lets callers follow them by a session number.
 * execute parses the caller's XML arguments, registers a new Report thread in a static table under
 * an increasing number and starts it. run clears that number's old rows in tmp_report, picks one
 * report method by ReportName, and stores a status string. Each report method queries the
 * document, resolution and appeal tables, tallies counts in Organization, Employee or Appeal
 * objects held in Hashtables, and writes them as tmp_report rows tagged with the number.
 * getBuildProgress and getResult read the registered thread's fields until run removes it after a
 * hold period.
 */
package App;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nanoxml.XMLElement;

import tool.Date;
import tool.Util;

/**
 * Each instance is one report job. The static methods create, find and steer instances through
 * ЗапущенныеПроцессы. The instance fields below carry arguments, status and progress between the
 * polling callers and the job's own run.
 */
public class Report extends Thread implements Dialog{
  /**
   * Seconds that run keeps a finished job registered before removing it, 300 by default, so status
   * and Result stay readable for five minutes; CalculateAll lowers it to 10.
   */
  private int ДЕРЖАТЬ_В_ПАМЯТИ_СЕК = 300;
  /**
   * Per-row pause in milliseconds at priority 0. getBuildProgress divides it by priority plus one,
   * giving 50 ms at 0, 10 ms at 4 and 5 ms at 9.
   */
  private static final int MAX_SLEEP_TIME = 50;
  /**
   * Every error text a report returns must begin with HTMLHeader, because run uses that prefix to
   * tell failure from success: a Result starting with it marks the job Err, anything else Ok. New
   * error returns have to keep the prefix for this to hold.
   */
  private static final String HTMLHeader = "<html><body><p>",
                              HTMLEnd = "<//p><//body><//html>";
  /**
   * Registry of jobs keyed by the decimal string of UserOfSession, for example "101". Hashtable
   * methods are synchronized, so execute, the pollers and a finishing run can use it from
   * different threads.
   */
  private static Hashtable ЗапущенныеПроцессы = new Hashtable();
  /**
   * Last number handed out. execute increments it before use, so the first job after class loading
   * gets 101, the next 102, and so on.
   */
  private static int CounterOfSession = 100;
  //ID сессии
  private int UserOfSession;
  /**
   * Chooses the report method in run by exact string match. A name not listed there produces an
   * empty Result and status Ok.
   */
  private String ReportName;
  /**
   * Parsed by execute from the caller's XML string. Each report returns "" unless the root tag is
   * ARGUMENTS, and reads attributes such as DATEBEGIN, DATEEND, GU and PARM from it.
   */
  private XMLElement Arguments;
   /** Результат работы отчета */
  private String Result = "";
  /** Соединение с БД */
  private Connection connection;
  /** SQL - запрос */
  private Statement Соединение;
  private ResultSet РезультатЗапроса;
  //---------- Параметры расчета----------
  /** Статус выполнения */
  private String СтатусВыполнения = "ResultCode = Busy";
  /** Объем действия */
  private int ОбъемДействия = 100;
  /**
   * ПрогрессДействия counts work done within the current step and ОбъемДействия is that step's
   * expected size. Together with Действие, the finished steps, and ВсегоДействий, the step count,
   * they give the percentage computed in getBuildProgress.
   */
  private int ПрогрессДействия = 0;
  private int ВсегоДействий = 100;
  /** Номер действия Действие*/
  private int Действие = 0;
  /** Приоритет этого потока */
  private int Приоритет = 0;
  /** Пауза между обрабатываемыми записями, мс */
  private int SleepTime = MAX_SLEEP_TIME;
  /** Остановка процесса в принудительном порядке */
  private boolean ОстановитьПроцесс = false;
  /** Количество проблемных ситуаций */
  private int Количество_проблем = 0;
  //---------- Параметры расчета----------

  private static int Входящие = 1;
  private static int Исходящие = 2;
  /**
   * Values of the attr column that the reports compare. 3 counts a row as a document, 4 counts it
   * as a project, and any other attr is counted in neither. report_0155 also compares a group
   * value with Входящие (1) to tell incoming from outgoing.
   */
  private static int Вход_и_исход_документы = 3;
  private static int Вход_и_исход_проекты = 4;
  private static int Вход_и_исход_обращения = 5;
  private static int Внутренние_документы = 6;
  private static int Нормативные_документы = 7;
  ///ввести в хэшт - ключ - строка-наименование района
  protected  class Appeal {
    /**
     * Per-region entry for report2. region holds the trimmed region value. type_appeal holds the
     * appeal value from the last row read for that region.
     */
    String     region =      "";
    String     thema =       "";
    String     type_appeal = "";
  }
  protected class Document {
    int id =          0;    //ид документа
    int id_type =     0;
    int region =      0;
    int control =  0;
    String name_organization = "";
  }

  protected class Rezolution {
    int id =         0;
    Document     addr_document;
    Appeal     addr_appeal;
    String    author =        "";
    Date     date_out;
  }

  /**
   * Counter bucket for a division, an organization or an organization type. name is filled only by
   * report4, report5 and report_0155; report1 and report1_03 key buckets by name in a Hashtable
   * instead. Counts start at 0 and are only incremented or summed.
   */
  protected class Organization {
    int id =          0;
    int id_type =     0;
    String  name =      "";
    int InDoc =       0;
    int OutDoc =      0;
    int InProj =      0;
    int OutProj =     0;
    int Rezol =       0;
    int Exam =        0;
    int RespIn =      0;
    int RespOut =     0;
  }

  /**
   * Per-division counter bucket for report0103, keyed there by the numeric division id. Respons
   * collects both incoming and outgoing execution rows.
   */
  protected class Employee {
    int id              = 0;
    String lastname     = "";
    String firstname    = "";
    String fathername   = "";

    int InDoc = 0;
    int OutDoc = 0;
    int InProj = 0;
    int OutProj = 0;
    int Rezolution = 0;
    int Respons = 0;
    int Exam = 0;
    int addr_division = 0;
  }


//КОНСТРУКТОРЫ===========================================================================================
  public Report( ThreadGroup g, String name){
    super( g, name);
  }
//КОНСТРУКТОРЫ===========================================================================================

  //расчет счета
  private String CalculateAll() throws Exception{
    // Shortens the post-run hold in run to 10 seconds for this job.
    ДЕРЖАТЬ_В_ПАМЯТИ_СЕК = 10;
    String НомерСчета = "";
    Statement СоединениеРасчета = null;
    Statement Соединение = null;
    FileOutputStream ostream = null;
    int counter = 0;
    ВсегоДействий = 1;
    Date DateCalculation = new Date(Arguments.getProperty("DateCalculation"));
    Date DateRecalc = new Date(Arguments.getProperty("DateRecalc"));
    String GroupName = Arguments.getProperty("StrWhere");
    // Equal dates mean there is no separate recalculation date, so DateRecalc becomes null in that
    // case.
    if ( DateRecalc.equals( DateCalculation)) DateRecalc = null;
    ПрогрессДействия = 0;
    Действие = 0;
    ОбъемДействия = 10000;
    String s = "";
    try{
      if( ostream != null) ostream.close();
      if( СоединениеРасчета != null) СоединениеРасчета.close();
      if( Соединение != null) Соединение.close();
    }catch( Exception ex1){
      ex1.printStackTrace();
    }
    return s;
  }
//===============================================================================================================================

//===============================================================================================================================

  /**
   * выполнение отчета
   * @param args аргументы команды
   */
  public static synchronized String execute( CmdArgs args){
    try{
    // execute is synchronized on the class, so two callers never get the same number. The
    // increment comes before anything that can throw, so a failed call still uses up a number.
    CounterOfSession++;
    String ThreadName = "?", RepName;
    RepName = (String)args.hashtable.get( "ReportName");
    if( args.user != null)
       ThreadName = args.user.getSessionId();
    // Thread name example: session id "abc", number 101 and report "report2" give
    // "abc:101:report2". Without a user the prefix is "?".
    ThreadName += ":" + CounterOfSession+ ":" + RepName;
    System.out.print("\r\ninit:" + ThreadName);
    Report Процесс = new Report( App_2.reportThGp, ThreadName);
    // NORM_PRIORITY is 5, so a new job starts at thread priority 1. getBuildProgress can later
    // raise it to as much as 10.
    Процесс.setPriority( NORM_PRIORITY - 4);
    Процесс.ReportName = RepName;
    String XMLargs = (String)args.hashtable.get( "Arguments");
    Процесс.Arguments = new XMLElement();
    // A parse error throws before the job is registered or started. Nothing is stored, and the
    // caller gets ResultCode = Err with the exception message.
    Процесс.Arguments.parseString( XMLargs, 0);
    Процесс.UserOfSession = CounterOfSession;
    // The job is registered before start, so a poll that arrives right after this reply already
    // finds it, even if run has not begun.
    ЗапущенныеПроцессы.put( Процесс.UserOfSession +"", Процесс);
    Процесс.start();
    // The caller passes this number back as UserOfSession to getBuildProgress and getResult.
    return "ResultCode = Ok | UserOfSession = " + Процесс.UserOfSession;
    }catch( Exception ex){
      tool.Error.info(ex);
      return "ResultCode = Err | ErrText = " + ex.getMessage();
    }
  }
//===============================================================================================================================

  public static String getBuildProgress( Hashtable inParm){

    String tmpstr = "?";
    try{
      String Результат = "";
      // The lookup uses the UserOfSession string exactly as execute stored it, so "101" matches
      // but " 101" does not. Once run has removed the job, the Err reply below is returned.
      tmpstr = (String)inParm.get( "UserOfSession");
      Report Процесс = (Report)ЗапущенныеПроцессы.get( tmpstr);
      float Процент = 0.0f;
      if( Процесс == null) return "ResultCode = Err | Procent =  | MSG =  Не найден процесс...ID=" + tmpstr;
      tmpstr = (String)inParm.get( "Stop");
      // Stop equal to "true" sets ОстановитьПроцесс and marks the job Abort at once. run replaces
      // only a Busy status, so the Abort survives the report finishing. A missing Stop parameter
      // makes equals throw, which ends in the Err reply of the catch.
      if( tmpstr.equals( "true")){
        System.out.print("\r\nПроцесс : "+ Процесс.UserOfSession+" остановка:");
        Процесс.ОстановитьПроцесс = true;
        Процесс.СтатусВыполнения = "ResultCode = Abort";
      }
      // Priority must parse as an integer, or the catch answers Err. Only the upper bound is
      // clamped: 12 becomes 9, while -1 makes the division below throw, which also ends in the Err
      // reply.
      int Приоритет = (new Integer( (String)inParm.get( "Priority"))).intValue();
      if( Приоритет > 9) Приоритет = 9;
      // Changes are applied only when the value differs from the job's current one. Priority 4
      // gives SleepTime 50 / 5 = 10 ms and thread priority 1 + 4 = 5. Priority 9 gives 50 / 10 = 5
      // ms and thread priority 10.
      if( Приоритет != Процесс.Приоритет){
        Процесс.SleepTime = MAX_SLEEP_TIME / ( Приоритет + 1);
        Процесс.Приоритет = Приоритет;
        Процесс.setPriority( NORM_PRIORITY - 4 + Процесс.Приоритет);
      }
      // Each of ВсегоДействий steps is worth Хд percent. Finished steps count in full and the
      // current step counts in proportion. Example: ВсегоДействий 1, Действие 0, ПрогрессДействия
      // 250 and ОбъемДействия 1000 give 0 + 250 × 100 / 1000 = 25.0. The check below stops a zero
      // step size from being used as a divisor.
      float Хд = 100.0f / Процесс.ВсегоДействий;
      Процент = Хд * Процесс.Действие;
      if( Процесс.ОбъемДействия != 0)
        Процент += Процесс.ПрогрессДействия * Хд / Процесс.ОбъемДействия;

      // The status string picks the reply. Only Busy reports a live percentage, Ok always reports
      // 100 and appends Result, and Err or Abort append whatever Result holds at that moment.
      if( Процесс.СтатусВыполнения.equals( "ResultCode = Busy"))
        return "ResultCode = Busy | Procent = " + Процент + " | " +
               "MSG = " + "" + " | " +
               "Problems = " + Процесс.Количество_проблем;
      else if( Процесс.СтатусВыполнения.equals( "ResultCode = Ok"))
        return "ResultCode = Ok | Procent = 100 | MSG = " + Процесс.Result + " | " +
               "Problems = " + Процесс.Количество_проблем;
      else if( Процесс.СтатусВыполнения.equals( "ResultCode = Err"))
        return "ResultCode = Err | Procent =  | MSG =  На сервере возникла ошибка.\r\n" + Процесс.Result + " | " + 
               "Problems = " + Процесс.Количество_проблем;
      else if( Процесс.СтатусВыполнения.equals( "ResultCode = Abort"))
        return "ResultCode = Abort | Procent =  | MSG =  " + Процесс.Result + " | " +
               "Problems = " + Процесс.Количество_проблем;
      else
        return "ResultCode = Err | Procent =  | MSG =  На сервере возникла ошибка.\r\n Обнаружено неизвестное состояние процесса..";
    }catch( Exception ex){
      return "ResultCode = Err | Procent =  | MSG =  "+ ex.getMessage() + " ID процесса = "+tmpstr;
    }
  }

 /**
  * возврат результата
  * @param UserOfSessionID    ID процесса
  */
 public static String getResult( String UserOfSessionID){
   String Результат = "";
   try{
     // Returns Result as the job left it. Successful reports return "", so their data has to be
     // read from tmp_report by sessionid. Result carries text only when a report returned an error
     // string or run caught an exception.
     Report Процесс = (Report)ЗапущенныеПроцессы.get( UserOfSessionID);
     if( Процесс == null) throw(new Exception( "Процесс отчета не найден."));
     System.out.print("\r\nЗапрос результатов процесса : "+ UserOfSessionID +"");
     Результат = Процесс.Result;
   }catch( Exception ex){
     Результат = HTMLHeader +
                "Ошибка при возврате данных ("+ UserOfSessionID +")\r\n" +
                ex.getMessage() +
                HTMLEnd;
   }
   return Результат;
 }//================================================================================================================================

/**
 * report1 - количество документов, резолюций, рассмотрений и исполнений
 * по подразделениям организации за период
 */

private String report1() {
    // Runs on a statement from the shared App_2.app.MainDBConnection, not on the job's own
    // connection opened in run. It lists the current divisions, tallies six queries by division
    // name, folds those tallies into the list and inserts one row per listed division.
    Statement ЛокальноеСоединение = null;

    try {
        ЛокальноеСоединение = App_2.app.MainDBConnection.createStatement();
        String StrResult = "";
        String Запрос = "";
        String названиеОрганизации = "", tmpName,
        GU = "";
        final String EmptyName = "Прочие органы исполн. власти и организации";
        int ГруппаДокумента;
        // ВсеПодразделения collects counts for every division name the queries return, from any
        // organization. ТекущиеПодразделения starts with one empty bucket per current division
        // plus EmptyName, and becomes the set of rows written.
        Hashtable ВсеПодразделения = new Hashtable();
        Hashtable ТекущиеПодразделения = new Hashtable();
        Organization Подразделение = new Organization(),
                ПодрTMP;
        if (Arguments == null || !Arguments.getTagName().equals("ARGUMENTS")) return "";
        Date DateBegin = new Date(Arguments.getProperty("DATEBEGIN"));
        Date DateEnd = new Date(Arguments.getProperty("DATEEND"));
        GU = Arguments.getProperty("GU");

        //-----------организация---------------
        Запрос = "SELECT organization.name, organization.id " +
                "FROM organization, system_set " +
                "WHERE organization.id = system_set.addr_organization";
        ResultSet ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        if (ЛокальныйРез.next()) {
            названиеОрганизации = ЛокальныйРез.getString(1);
        }

        //--------------------------------
        Запрос = "SELECT division.id, division.name " +
                "FROM division, system_set " +
                "WHERE division.addr_organization = system_set.addr_organization " +
                "and division.del <> 1 and division.name <> ' '";
        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        // Gets divisions of the system organization that are not marked deleted and whose name is
        // not a single space. Two divisions with the same name share one key, so their counts
        // later merge into one row.
        while (ЛокальныйРез.next()) {
            try {
                tmpName = ЛокальныйРез.getString(2);
                Подразделение = new Organization();
                ТекущиеПодразделения.put(tmpName, Подразделение);
            } catch (Exception ex) {
            }
        }
        Подразделение = new Organization();
        // EmptyName is added after the loop so it always exists. The merge below reads it without
        // a null check.
        ТекущиеПодразделения.put(EmptyName, Подразделение);


        //-----------организация---------------

        //-----------БД по документам---------------
        Запрос = "SELECT enter_document.attr, division.name " +
                "FROM enter_document, division, employee " +
                "WHERE enter_document.date_out >= " + DateBegin.toSQL() +
                " and enter_document.date_out <= " + DateEnd.toSQL() +
                " and enter_document.addr_primary_employee = employee.id" +
                " and employee.addr_division = division.id";

        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                tmpName = ЛокальныйРез.getString(2);
                ГруппаДокумента = ЛокальныйРез.getInt(1);
                // Each row adds to its division's bucket: attr 3 raises InDoc, attr 4 raises
                // InProj, and any other attr still creates a zero bucket for the name. A null
                // division name makes Hashtable.get throw, and the empty catch skips that row.
                Подразделение = (Organization) ВсеПодразделения.get(tmpName);
                if (Подразделение == null)
                    Подразделение = new Organization();

                if (ГруппаДокумента == Вход_и_исход_документы)
                    ++Подразделение.InDoc;
                else if (ГруппаДокумента == Вход_и_исход_проекты)
                    ++Подразделение.InProj;

                ВсеПодразделения.put(tmpName, Подразделение);
            } catch (Exception ex) {
            }
        }
        // Outgoing documents reach their division directly through addr_author_division. Incoming
        // ones go through the primary employee's division.
        Запрос = "SELECT exit_document.attr, division.name " +
                "FROM exit_document, division " +
                "WHERE date_out >= " + DateBegin.toSQL() +
                " and date_out <= " + DateEnd.toSQL() +
                " and exit_document.addr_author_division = division.id";

        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                tmpName = ЛокальныйРез.getString(2);
                ГруппаДокумента = ЛокальныйРез.getInt(1);
                Подразделение = (Organization) ВсеПодразделения.get(tmpName);
                if (Подразделение == null)
                    Подразделение = new Organization();
                if (ГруппаДокумента == Вход_и_исход_документы)
                    ++Подразделение.OutDoc;
                else
                if (ГруппаДокумента == Вход_и_исход_проекты)
                    ++Подразделение.OutProj;

                ВсеПодразделения.put(tmpName, Подразделение);
            } catch (Exception ex) {
            }
        }
        //-----------БД по документам---------------

        //-----------БД по Резолюции---------------
        Запрос = "SELECT rezolution.id, division.name " +
                "FROM rezolution, division, employee, responsible_for_execution " +
                "WHERE rezolution.date_out >= " + DateBegin.toSQL() +
                " and rezolution.date_out <= " + DateEnd.toSQL() +
                " and rezolution.addr_employee_author = employee.id" +
                " and rezolution.id = responsible_for_execution.addr_rezolution" +
                " and employee.addr_division = division.id";
        // The join with responsible_for_execution yields one row per responsible record. A
        // resolution with three responsible records adds 3 to Rezol, and one with none adds
        // nothing.
        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                tmpName = ЛокальныйРез.getString(2);
                Подразделение = (Organization) ВсеПодразделения.get(tmpName);
                if (Подразделение == null)
                    Подразделение = new Organization();

                ++Подразделение.Rezol;
                ВсеПодразделения.put(tmpName, Подразделение);
            } catch (Exception ex) {
            }
        }
        //-----------БД по Резолюции---------------

        //-----------БД по рассмотрениям---------------
        Запрос = "SELECT examine_project.addr_document, division.name " +
                "FROM examine_project, employee, division " +
                "WHERE examine_project.date_transfer >= " + DateBegin.toSQL() +
                " and examine_project.date_transfer <= " + DateEnd.toSQL() +
                " and examine_project.addr_employee = employee.id" +
                " and employee.addr_division = division.id";


        // Exam counts examine_project rows by the examining employee's division. It is written
        // later into the inputappeal column.
        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                tmpName = ЛокальныйРез.getString(2);
                Подразделение = (Organization) ВсеПодразделения.get(tmpName);
                if (Подразделение == null)
                    Подразделение = new Organization();

                ++Подразделение.Exam;
                ВсеПодразделения.put( tmpName, Подразделение);
            } catch (Exception ex) {
            }
        }
        //-----------БД по рассмотрениям---------------

        //-----------БД по выпонению-(вх doc)-------------
        Запрос = "SELECT responsible_for_execution.id, division.name " +
                "FROM responsible_for_execution, employee, enter_document, division " +
                "WHERE employee.id = responsible_for_execution.addr_employee_responsible " +
                "and responsible_for_execution.addr_document = enter_document.addr_document " +
                "and responsible_for_execution.date_transfer >= " + DateBegin.toSQL() +
                " and responsible_for_execution.date_transfer <= " + DateEnd.toSQL() +
                " and employee.addr_division = division.id";

        // RespIn counts responsible_for_execution rows whose document appears in enter_document;
        // the next loop does the same for exit_document into RespOut. Both use the responsible
        // employee's division.
        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                tmpName = ЛокальныйРез.getString(2);
                Подразделение = (Organization) ВсеПодразделения.get(tmpName);
                if (Подразделение == null)
                    Подразделение = new Organization();
                ++Подразделение.RespIn;
                ВсеПодразделения.put(tmpName, Подразделение);
            } catch (Exception ex) {
            }
        }
        //-----------БД по выпонению-(вх doc)-------------
        //-----------БД по выпонению-(исх doc)-------------
        Запрос = "SELECT responsible_for_execution.id, division.name " +
                "FROM responsible_for_execution, employee, exit_document, division " +
                "WHERE employee.id = responsible_for_execution.addr_employee_responsible " +
                "and responsible_for_execution.addr_document = exit_document.addr_document " +
                "and responsible_for_execution.date_transfer >= " + DateBegin.toSQL() +
                " and responsible_for_execution.date_transfer <= " + DateEnd.toSQL() +
                " and employee.addr_division = division.id";


        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                tmpName = ЛокальныйРез.getString(2);
                Подразделение = (Organization) ВсеПодразделения.get(tmpName);
                if (Подразделение == null)
                    Подразделение = new Organization();
                ++Подразделение.RespOut;
                ВсеПодразделения.put(tmpName, Подразделение);
            } catch (Exception ex) {
            }
        }
        //-----------БД по выпонению-(исх doc)-------------

        // подразделения, не входящие в текущий список, суммируются в строку EmptyName
        Enumeration enumeration = ВсеПодразделения.keys();

        // Example: an outside division with InDoc 2 and another with InDoc 3 leave EmptyName with
        // InDoc 5. Listed divisions that had no rows keep their zero bucket and are still written.
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            ПодрTMP = (Organization) ВсеПодразделения.get(key);

            Подразделение = (Organization) ТекущиеПодразделения.get(key);

            if (Подразделение == null) {
                key = EmptyName;
                Подразделение = (Organization) ТекущиеПодразделения.get(EmptyName);
                Подразделение.InDoc += ПодрTMP.InDoc;
                Подразделение.InProj += ПодрTMP.InProj;
                Подразделение.OutDoc += ПодрTMP.OutDoc;
                Подразделение.OutProj += ПодрTMP.OutProj;
                Подразделение.Rezol += ПодрTMP.Rezol;
                Подразделение.RespIn += ПодрTMP.RespIn;
                Подразделение.RespOut += ПодрTMP.RespOut;
                Подразделение.Exam += ПодрTMP.Exam;
            }
            else Подразделение = ПодрTMP;

            ТекущиеПодразделения.put(key, Подразделение);
        }

        //-------------------------------------------------------------------
        ЛокальноеСоединение.executeUpdate( "begin transaction");
        // The transaction is opened by sending its SQL text through executeUpdate. All inserts are
        // then committed together, or rolled back by the catch. Rows come out in Hashtable order,
        // not sorted.
        Enumeration enumeration1 = ТекущиеПодразделения.keys();
        while (enumeration1.hasMoreElements()) {
            String key = (String) enumeration1.nextElement();
            Подразделение = (Organization) ТекущиеПодразделения.get(key);
            // Column mapping: respons holds RespIn + RespOut and inputappeal holds Exam. Single
            // quotes in the name are doubled to fit inside the string literal, so O'Neil becomes
            // O''Neil.
            Запрос = "INSERT INTO tmp_report \r\n" +
                    "( sessionid, nameorg, inputdoc, inputproj, outputdoc, outputproj, rezolution, respons, inputappeal) \r\n" +
                    "VALUES ( " +
                    this.UserOfSession + ", " +
                    "'" + key.replace("'", "''") + "', \r\n" +
                    Подразделение.InDoc + ", " +
                    Подразделение.InProj + ", \r\n" +
                    Подразделение.OutDoc + ", " +
                    Подразделение.OutProj + ", \r\n" +
                    Подразделение.Rezol + ", " +
                    (Подразделение.RespIn + Подразделение.RespOut) + ", " +
                    Подразделение.Exam + " )";

            ЛокальноеСоединение.executeUpdate(Запрос);
        }

        ЛокальноеСоединение.executeUpdate( "commit transaction");
        //-------------------------------------------------------------------


         return StrResult;
    } catch (Exception ex) {
        // Any failure lands here, including one in the first queries. The rollback is tried even
        // if no transaction was begun, and its own error is ignored. The HTML-wrapped text makes
        // run mark the job Err.
        try {
            ЛокальноеСоединение.executeUpdate( "rollback transaction");
        } catch (Exception e) {
        }
        return HTMLHeader + " " +
                "\r\n Ошибка при формировании report1_1"
                + HTMLEnd;
    } finally {
        try {
            // Closes this method's statement on every path. MainDBConnection itself stays open for
            // other jobs.
            ЛокальноеСоединение.close();
        } catch (Exception e) {
        }
    }
}


private String report0103() {
    // Follows the pattern of report1 but keys by the numeric division id. There is no
    // current-division list and no catch-all row, so every id seen in any query gets a row.
    Statement ЛокальноеСоединение = null;
    try {
        ЛокальноеСоединение = App_2.app.MainDBConnection.createStatement();
        String StrResult = "";
        String Запрос = "";
        String GU = "",
               PARM  ="";

        int tmpDivisionID = 0;

        Hashtable ВсеСотрудники = new Hashtable();
        Employee Сотрудник = new Employee();
        if (Arguments == null || !Arguments.getTagName().equals("ARGUMENTS")) return "";

        Date DateBegin = new Date(Arguments.getProperty( "DATEBEGIN")),
             DateEnd   = new Date(Arguments.getProperty( "DATEEND")   );

        GU    = Arguments.getProperty( "GU");
        PARM  = Arguments.getProperty( "PARM");

        //-----------БД по документам---------------
        Запрос =    "SELECT enter_document.attr, employee.addr_division " +
                    "FROM enter_document, employee " +
                    "WHERE enter_document.date_out >= " + DateBegin.toSQL() +
                    " and enter_document.date_out <= " + DateEnd.toSQL() +
                    " and enter_document.addr_primary_employee = employee.id";

        ResultSet ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        int ГруппаДокумента;
        while (ЛокальныйРез.next()) {
            try {
                tmpDivisionID = ЛокальныйРез.getInt(2);
                ГруппаДокумента = ЛокальныйРез.getInt( 1);

                // The int key is boxed to Integer for the Hashtable, so get and put match by
                // value. A NULL division id reads as 0 through getInt and is tallied under key 0.
                Сотрудник = (Employee) ВсеСотрудники.get( tmpDivisionID);
                if (Сотрудник == null)
                    Сотрудник = new Employee();

                if (ГруппаДокумента == Вход_и_исход_документы)
                    ++Сотрудник.InDoc;
                else if (ГруппаДокумента == Вход_и_исход_проекты)
                    ++Сотрудник.InProj;

                ВсеСотрудники.put(tmpDivisionID, Сотрудник);
            } catch (Exception ex) {
            // Unlike report1, a bad row is not skipped. It rethrows with a table-specific message,
            // which ends the whole report through the outer catch and rollback. The outer catch
            // returns its own fixed text, so this message does not reach Result.
            throw new Exception( "ошибка при  ВЫБОРЕ ИЗ ТАБЛИЦЫ ВХОДЯЩИХ ДОКУМЕНТОВ:" + ex);
            }
        }
      // Outgoing documents carry their division in addr_author_division, so this query needs no
      // employee join.
      Запрос =  "SELECT exit_document.attr, exit_document.addr_author_division " +
                "FROM exit_document  " +
                "WHERE exit_document.date_out >= " + DateBegin.toSQL() +
                " and exit_document.date_out <= " + DateEnd.toSQL() ;

      ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
      while (ЛокальныйРез.next()) {
        try {
          tmpDivisionID    = ЛокальныйРез.getInt(2);
          ГруппаДокумента = ЛокальныйРез.getInt(1);

          Сотрудник = (Employee) ВсеСотрудники.get(tmpDivisionID);
          if (Сотрудник == null)
            Сотрудник = new Employee();

          if (ГруппаДокумента    == Вход_и_исход_документы)
            ++Сотрудник.OutDoc;
          else if (ГруппаДокумента == Вход_и_исход_проекты)
            ++Сотрудник.OutProj;

          ВсеСотрудники.put(tmpDivisionID, Сотрудник);

        } catch (Exception ex) {
          throw new Exception( "ошибка при  ВЫБОРЕ ИЗ ТАБЛИЦЫ ИСХОДЯЩИХ ДОКУМЕНТОВ:" + ex);
        }
      }
        //-----------БД по документам---------------

        //-----------БД по Резолюции---------------
        Запрос   =  "SELECT rezolution.id, employee.addr_division " +
                                      "FROM rezolution, responsible_for_execution, employee " +
                                      "WHERE rezolution.date_out >= " + DateBegin.toSQL() +
                                      " and rezolution.date_out <= " + DateEnd.toSQL() +
                                      " and rezolution.addr_employee_author = employee.id" +
                                      " and rezolution.id = responsible_for_execution.addr_rezolution" ;

        // Resolutions are counted once per responsible_for_execution row, as in report1.
        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
          try {
                 tmpDivisionID = ЛокальныйРез.getInt(2);
                 Сотрудник = (Employee) ВсеСотрудники.get( tmpDivisionID);

                 if (Сотрудник == null)
                   Сотрудник = new Employee();
                    ++Сотрудник.Rezolution;

                 ВсеСотрудники.put(tmpDivisionID, Сотрудник);
            } catch (Exception ex) {
              throw new Exception( "ошибка при  ВЫБОРЕ из таблицы резолюций:" + ex);
            }
        }
        //-----------БД по Резолюции---------------

        //-----------БД по рассмотрениям---------------
        Запрос =  "SELECT examine_project.addr_document, employee.addr_division " +
            "FROM examine_project, employee " +
            "WHERE examine_project.date_transfer >= " + DateBegin.toSQL() +
            " and examine_project.date_transfer <= " + DateEnd.toSQL() +
            " and examine_project.addr_employee = employee.id" ;


        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
          try {
                 tmpDivisionID = ЛокальныйРез.getInt(2);
                 Сотрудник = (Employee) ВсеСотрудники.get( tmpDivisionID);
                 if (Сотрудник == null)
                   Сотрудник = new Employee();
                    ++Сотрудник.Exam;
                 ВсеСотрудники.put(tmpDivisionID, Сотрудник);
        } catch (Exception ex) {
              throw new Exception( "ошибка при  ВЫБОРЕ из таблицы рассмотрений:" + ex);
            }
        }
        //-----------БД по рассмотрениям---------------

        //-----------БД по выпонению-(вх doc)-------------
        Запрос = "SELECT responsible_for_execution.id, employee.addr_division " +
                             "FROM responsible_for_execution, enter_document, employee " +
                             "WHERE responsible_for_execution.addr_document = enter_document.addr_document " +
                             "and employee.id = responsible_for_execution.addr_employee_responsible " +
                             "and responsible_for_execution.date_transfer >= " + DateBegin.toSQL() +
                             " and responsible_for_execution.date_transfer <= " + DateEnd.toSQL();

        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                 tmpDivisionID = ЛокальныйРез.getInt(2);
                 Сотрудник  = (Employee) ВсеСотрудники.get( tmpDivisionID);
                 if (Сотрудник  == null)
                   Сотрудник = new Employee();
                   // Respons collects both incoming and outgoing execution rows. report1 keeps
                   // these apart until its insert adds them.
                   ++Сотрудник.Respons;
                     ВсеСотрудники.put(tmpDivisionID, Сотрудник);
            } catch (Exception ex) {
              throw new Exception( "ошибка при  ВЫБОРЕ из таблицы ПО ВХОДЯЩИМ ДОКУМЕНТАМ:" + ex);
            }
        }
        //-----------БД по выпонению-(вх doc)-------------
        //-----------БД по выпонению-(исх doc)-------------
        Запрос = "SELECT responsible_for_execution.id, employee.addr_division " +
                             "FROM responsible_for_execution, employee, exit_document " +
                             "WHERE responsible_for_execution.addr_document = exit_document.addr_document " +
                             "and employee.id = responsible_for_execution.addr_employee_responsible " +
                             "and responsible_for_execution.date_transfer >= " + DateBegin.toSQL() +
                             " and responsible_for_execution.date_transfer <= " + DateEnd.toSQL();

        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                tmpDivisionID = ЛокальныйРез.getInt(2);
                Сотрудник = (Employee) ВсеСотрудники.get( tmpDivisionID);
                if (Сотрудник == null)
                  Сотрудник = new Employee();
                  ++Сотрудник.Respons;

                ВсеСотрудники.put(tmpDivisionID, Сотрудник);
            } catch (Exception ex) {
              throw new Exception( "ошибка при  ВЫБОРЕ из таблицы ПО ИСХОДЯЩИМ ДОКУМЕНТАМ:" + ex);

            }
        }
        //-----------БД по выпонению-(исх doc)-------------

        //-------------------------------------------------------------------
        ЛокальноеСоединение.executeUpdate( "begin transaction");

        Enumeration enumeration = ВсеСотрудники.keys();

        while ( enumeration.hasMoreElements()) {

            // The cast holds because every key put above is a boxed int.
            Integer key = (Integer) enumeration.nextElement();
            Сотрудник  = (Employee) ВсеСотрудники.get(key);
            // The division id goes into orderdoc instead of nameorg. The respons and inputappeal
            // columns carry Respons and Exam.
            Запрос      = "INSERT INTO tmp_report \r\n" +
                          "( sessionid, orderdoc, inputdoc, inputproj, outputdoc, outputproj, rezolution, respons, inputappeal) \r\n" +
                          "VALUES ( " +
                          this.UserOfSession + ", " +
                          key  + ", \r\n" +
                          Сотрудник.InDoc     + ", " +
                          Сотрудник.InProj    + ", \r\n" +
                          Сотрудник.OutDoc    + ", " +
                          Сотрудник.OutProj   + ", \r\n" +
                          Сотрудник.Rezolution + ", " +
                          Сотрудник.Respons   + ", " +
                          Сотрудник.Exam      + " )";

            ЛокальноеСоединение.executeUpdate(Запрос);
            }

        ЛокальноеСоединение.executeUpdate( "commit transaction");
        //-------------------------------------------------------------------

        return StrResult;
    }
    catch (Exception ex) {
        try {
            ЛокальноеСоединение.executeUpdate( "rollback transaction");
        } catch (Exception e) {
        }
        return HTMLHeader + " " +
                "\r\n Ошибка при формировании report_0103"
                + HTMLEnd;
    } finally {
        try {
            ЛокальноеСоединение.close();
        } catch (Exception e) {
        }
    }
}


private String report1_01() {
    Statement ЛокальноеСоединение = null;
    try {
        ЛокальноеСоединение = App_2.app.MainDBConnection.createStatement();

        // Plain counters for a single tmp_report row. The totals cover the whole system
        // organization, or one division when DIVISIONID is given.
        int ВходящихДокументов = 0;
        int ВходящихПроектов = 0;
        int ИсходящихДокументов = 0;
        int ИсходящихПроектов = 0;
        int ПорученийДано = 0;
        int Документооборот = 0;
        int ПорученияРассмотренно = 0;
        int ПорученийИсполнено = 0;

        String StrResult = "";
        String Запрос = "";
        String названиеОрганизации = "",
                Подразделение = "",
                GU = "";

        int ГруппаДокумента;

        if (Arguments == null || !Arguments.getTagName().equals("ARGUMENTS")) return "";

        Date DateBegin = new Date( Arguments.getProperty( "DATEBEGIN")),
                DateEnd = new Date( Arguments.getProperty( "DATEEND"   ));

        // Without DIVISIONID, the name comes from the system organization and no query is
        // filtered. With it, the value is placed into each query as a numeric literal.
        Подразделение   = Arguments.getProperty( "DIVISIONID");
        GU              = Arguments.getProperty( "GU");

        //-----------организация---------------

        if (Подразделение == null)
            Запрос = "SELECT organization.name " +
                    "FROM organization, system_set " +
                    "WHERE organization.id = system_set.addr_organization";
        else
            Запрос = "SELECT division.name " +
                    "FROM division " +
                    "WHERE division.id = " + Подразделение;

        ResultSet ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        if (ЛокальныйРез.next()) {
            // getString reads the column labelled name, which both alternative queries select.
            названиеОрганизации = ЛокальныйРез.getString("name");
        }


        Запрос = "SELECT attr " +
                "FROM enter_document " +
                "WHERE enter_document.date_out >= " + DateBegin.toSQL() +
                " and " +
                "enter_document.date_out <= " + DateEnd.toSQL();
        if (Подразделение != null)
            Запрос += " and enter_document.addr_primary_employee IN " +
                    "(SELECT employee.id " +
                    "FROM employee " +
                    "WHERE employee.addr_division =  " + Подразделение + ")";

        // The progress estimate is the row count of this first query, plus one, times five. For
        // example, 99 rows give ОбъемДействия 500. After the 99 enter_document rows,
        // getBuildProgress shows 99 × 100 / 500 = 19.8. Each of the five loops below adds one per
        // row read.
        ОбъемДействия = Util.getCountOfRecords(Запрос, ЛокальноеСоединение);
        ++ОбъемДействия;
        ОбъемДействия *= 5;
        ПрогрессДействия = 0;
        ВсегоДействий = 1;
        Действие = 0;

        //-----------БД по документам---------------
        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                ++ПрогрессДействия;
                ГруппаДокумента = ЛокальныйРез.getInt("attr");

                if (ГруппаДокумента == Вход_и_исход_документы)
                    ++ВходящихДокументов;
                else if (ГруппаДокумента == Вход_и_исход_проекты)
                    ++ВходящихПроектов;

            } catch (Exception ex) {
            }
        }
        Запрос = "SELECT attr " +
                "FROM exit_document" +
                " WHERE date_out >= " + DateBegin.toSQL() +
                " and " +
                "date_out <= " + DateEnd.toSQL();
        if (Подразделение != null)
            Запрос += " and exit_document.addr_author_division = " + Подразделение;

        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                ++ПрогрессДействия;
                ГруппаДокумента = ЛокальныйРез.getInt("attr");
                if (ГруппаДокумента == Вход_и_исход_документы)
                    ++ИсходящихДокументов;
                else if (ГруппаДокумента == Вход_и_исход_проекты)
                    ++ИсходящихПроектов;
            } catch (Exception ex) {
            }
        }
        //-----------БД по документам---------------

        //-----------БД по Резолюции---------------
        Запрос = "SELECT id " +
                "FROM rezolution " +
                "WHERE date_out >= " + DateBegin.toSQL() +
                " and " +
                "date_out <= " + DateEnd.toSQL();
        if (Подразделение != null)
            Запрос += " and rezolution.addr_employee_author IN " +
                    "(SELECT employee.id " +
                    "FROM employee " +
                    "WHERE employee.addr_division =  " + Подразделение + ")";

        // Resolutions are counted once per rezolution row here, without the
        // responsible_for_execution join used in report1.
        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                ++ПрогрессДействия;
                ++ПорученийДано;
            } catch (Exception ex) {
            }
        }
        //-----------БД по Резолюции---------------

        //-----------БД по рассмотрениям---------------
        Запрос = "SELECT addr_document " +
                "FROM examine_project " +
                "WHERE date_transfer >= " + DateBegin.toSQL() +
                " and " +
                "date_transfer <= " + DateEnd.toSQL();
        if (Подразделение != null)
            Запрос += " and examine_project.addr_employee IN " +
                    "(SELECT employee.id " +
                    "FROM employee " +
                    "WHERE employee.addr_division =  " + Подразделение + ")";


        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                ++ПрогрессДействия;
                ++ПорученияРассмотренно;
            } catch (Exception ex) {
            }
        }
        //-----------БД по рассмотрениям---------------

        //-----------БД по выпонению-(вх doc)-------------
        Запрос = "SELECT responsible_for_execution.id " +
                "FROM responsible_for_execution, employee, enter_document " +
                "WHERE employee.id = responsible_for_execution.addr_employee_responsible " +
                "and responsible_for_execution.addr_document = enter_document.addr_document " +
                "and responsible_for_execution.date_transfer >= " + DateBegin.toSQL() +
                " and " +
                "responsible_for_execution.date_transfer <= " + DateEnd.toSQL();
        if (Подразделение != null)
            Запрос += " and responsible_for_execution.addr_employee_responsible IN" +
                    " (SELECT employee.id " +
                    "FROM employee " +
                    "WHERE employee.addr_division =  " + Подразделение + ")";

        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                ++ПрогрессДействия;
                ++ПорученийИсполнено;
            } catch (Exception ex) {
            }
        }
        //-----------БД по выпонению-(вх doc)-------------
        Документооборот = ПорученийДано +
                ВходящихДокументов +
                ВходящихПроектов +
                ИсходящихДокументов +
                ИсходящихПроектов +
                ПорученийИсполнено;


        //-------------------------------------------------------------------
        ЛокальноеСоединение.executeUpdate("begin transaction");
        // Single row: respons takes ПорученийИсполнено and inputappeal takes
        // ПорученияРассмотренно. The organization or division name has its apostrophes doubled.
        Запрос = "INSERT INTO tmp_report \r\n" +
                "( sessionid, nameorg, inputdoc, inputproj, outputdoc, outputproj, rezolution, respons, inputappeal) \r\n" +
                "VALUES ( " +
                this.UserOfSession + ", " +
                "'" + названиеОрганизации.replace("'", "''") + "', " +
                ВходящихДокументов + ", \r\n" +
                ВходящихПроектов + ", " +
                ИсходящихДокументов + ", \r\n" +
                ИсходящихПроектов + ", " +
                ПорученийДано + ", " +
                ПорученийИсполнено + ", " +
                ПорученияРассмотренно + " )";
        ЛокальноеСоединение.executeUpdate(Запрос);
        ЛокальноеСоединение.executeUpdate("commit transaction");
        //-------------------------------------------------------------------


        return StrResult;
    } catch (Exception ex) {
        // Errors close the statement and return HTML-wrapped text, which run turns into status
        // Err.
        try {
            ЛокальноеСоединение.close();
        } catch (Exception e) {
        }
        return HTMLHeader + " \r\n Неустранимая ошибка для report1"
                + HTMLEnd;
    }
}

private String report1_03() {
    // Mirrors report1 for divisions whose organization differs from the system organization. It
    // uses ". . ." as the catch-all name and leaves out all-zero rows.
    Statement ЛокальноеСоединение = null;
    try {
        ЛокальноеСоединение = App_2.app.MainDBConnection.createStatement();
        String StrResult = "";
        String Запрос = "";
        String EmptyName = ". . .";
        String GU = "";


        String названиеОрганизации = "";
        Hashtable ВсеПодразделения = new Hashtable();
        Hashtable ТекущиеПодразделения = new Hashtable();
        Organization Подразделение = new Organization(),
                ПодрTMP;
        if (Arguments == null || !Arguments.getTagName().equals("ARGUMENTS")) return "";
        Date DateBegin = new Date(Arguments.getProperty("DATEBEGIN"));
        Date DateEnd = new Date(Arguments.getProperty("DATEEND"));
        GU = Arguments.getProperty("GU");

        //-----------организация---------------
        Запрос = "SELECT organization.name, organization.id " +
                "FROM organization, system_set " +
                "WHERE organization.id = system_set.addr_organization";
        ResultSet ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        if (ЛокальныйРез.next()) {
            названиеОрганизации = ЛокальныйРез.getString(1);
        }

        //--------------------------------
        Запрос = "SELECT division.id, division.name " +
                "FROM division, system_set " +
                "WHERE division.addr_organization <> system_set.addr_organization " +
                "and division.del <> 1 and division.name <> ' '";
        // The <> comparison lists divisions of other organizations. Divisions of the system
        // organization therefore are not listed and fold into the ". . ." row.
        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                String tmpName = ЛокальныйРез.getString(2);
                Подразделение = new Organization();
                ТекущиеПодразделения.put(tmpName, Подразделение);
            } catch (Exception ex) {
            }
        }
        Подразделение = new Organization();
        ТекущиеПодразделения.put(EmptyName, Подразделение);


        //-----------организация---------------

        //-----------БД по документам---------------
        Запрос = "SELECT enter_document.attr, division.name " +
                "FROM enter_document, division, employee " +
                "WHERE enter_document.date_out >= " + DateBegin.toSQL() +
                " and enter_document.date_out <= " + DateEnd.toSQL() +
                " and enter_document.addr_primary_employee = employee.id" +
                " and employee.addr_division = division.id";

        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                String tmpName = ЛокальныйРез.getString(2);
                int ГруппаДокумента = ЛокальныйРез.getInt(1);
                Подразделение = (Organization) ВсеПодразделения.get(tmpName);
                if (Подразделение == null)
                    Подразделение = new Organization();

                if (ГруппаДокумента == Вход_и_исход_документы)
                    ++Подразделение.InDoc;
                else if (ГруппаДокумента == Вход_и_исход_проекты)
                    ++Подразделение.InProj;

                ВсеПодразделения.put(tmpName, Подразделение);
            } catch (Exception ex) {
            }
        }
        Запрос = "SELECT exit_document.attr, division.name " +
                "FROM exit_document, division " +
                "WHERE date_out >= " + DateBegin.toSQL() +
                " and exit_document.date_out <= " + DateEnd.toSQL() +
                " and exit_document.addr_author_division = division.id";

        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                String tmpName = ЛокальныйРез.getString(2);
                int ГруппаДокумента = ЛокальныйРез.getInt(1);
                Подразделение = (Organization) ВсеПодразделения.get(tmpName);
                if (Подразделение == null)
                    Подразделение = new Organization();
                if (ГруппаДокумента == Вход_и_исход_документы)
                    ++Подразделение.OutDoc;
                else
                if (ГруппаДокумента == Вход_и_исход_проекты)
                    ++Подразделение.OutProj;

                ВсеПодразделения.put(tmpName, Подразделение);
            } catch (Exception ex) {
            }
        }
        //-----------БД по документам---------------

        //-----------БД по Резолюции---------------
        Запрос = "SELECT rezolution.id, division.name " +
                "FROM rezolution, division, employee " +
                "WHERE rezolution.date_out >= " + DateBegin.toSQL() +
                " and rezolution.date_out <= " + DateEnd.toSQL() +
                " and rezolution.addr_employee_author = employee.id" +
                " and employee.addr_division = division.id";
        // Unlike report1, resolutions are counted once per rezolution row, without the
        // responsible_for_execution join.
        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                String tmpName = ЛокальныйРез.getString(2);
                Подразделение = (Organization) ВсеПодразделения.get(tmpName);
                if (Подразделение == null)
                    Подразделение = new Organization();

                ++Подразделение.Rezol;
                ВсеПодразделения.put(tmpName, Подразделение);
            } catch (Exception ex) {
            }
        }
        //-----------БД по Резолюции---------------

        //-----------БД по рассмотрениям---------------
        Запрос = "SELECT examine_project.addr_document, division.name " +
                "FROM examine_project, employee, division " +
                "WHERE examine_project.date_transfer >= " + DateBegin.toSQL() +
                " and examine_project.date_transfer <= " + DateEnd.toSQL() +
                " and examine_project.addr_employee = employee.id" +
                " and employee.addr_division = division.id";


        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                String tmpName = ЛокальныйРез.getString(2);
                Подразделение = (Organization) ВсеПодразделения.get(tmpName);
                if (Подразделение == null)
                    Подразделение = new Organization();

                ++Подразделение.Exam;
                ВсеПодразделения.put(tmpName, Подразделение);
            } catch (Exception ex) {
            }
        }
        //-----------БД по рассмотрениям---------------

        //-----------БД по выпонению-(вх doc)-------------
        Запрос = "SELECT responsible_for_execution.id, division.name " +
                "FROM responsible_for_execution, employee, enter_document, division " +
                "WHERE employee.id = responsible_for_execution.addr_employee_responsible " +
                "and responsible_for_execution.addr_document = enter_document.addr_document " +
                "and responsible_for_execution.date_transfer >= " + DateBegin.toSQL() +
                " and responsible_for_execution.date_transfer <= " + DateEnd.toSQL() +
                " and responsible_for_execution.addr_employee_responsible = employee.id" +
                " and employee.addr_division = division.id";

        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                String tmpName = ЛокальныйРез.getString(2);
                Подразделение = (Organization) ВсеПодразделения.get(tmpName);
                if (Подразделение == null)
                    Подразделение = new Organization();
                ++Подразделение.RespIn;
                ВсеПодразделения.put(tmpName, Подразделение);
            } catch (Exception ex) {
            }
        }
        //-----------БД по выпонению-(вх doc)-------------
        //-----------БД по выпонению-(исх doc)-------------
        Запрос = "SELECT responsible_for_execution.id, division.name " +
                "FROM responsible_for_execution, employee, exit_document, division " +
                "WHERE employee.id = responsible_for_execution.addr_employee_responsible " +
                "and responsible_for_execution.addr_document = exit_document.addr_document " +
                "and responsible_for_execution.date_transfer >= " + DateBegin.toSQL() +
                " and responsible_for_execution.date_transfer <= " + DateEnd.toSQL() +
                " and responsible_for_execution.addr_employee_responsible = employee.id" +
                " and employee.addr_division = division.id";


        ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                String tmpName = ЛокальныйРез.getString(2);
                Подразделение = (Organization) ВсеПодразделения.get(tmpName);
                if (Подразделение == null)
                    Подразделение = new Organization();
                ++Подразделение.RespOut;
                ВсеПодразделения.put(tmpName, Подразделение);
            } catch (Exception ex) {
            }
        }
        //-----------БД по выпонению-(исх doc)-------------

        // подразделения, не входящие в текущий список, суммируются в строку EmptyName
        Enumeration enumeration = ВсеПодразделения.keys();

        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            ПодрTMP = (Organization) ВсеПодразделения.get(key);

            Подразделение = (Organization) ТекущиеПодразделения.get(key);

            if (Подразделение == null) {
                key = EmptyName;
                Подразделение = (Organization) ТекущиеПодразделения.get(EmptyName);
                Подразделение.InDoc += ПодрTMP.InDoc;
                Подразделение.InProj += ПодрTMP.InProj;
                Подразделение.OutDoc += ПодрTMP.OutDoc;
                Подразделение.OutProj += ПодрTMP.OutProj;
                Подразделение.Rezol += ПодрTMP.Rezol;
                Подразделение.RespIn += ПодрTMP.RespIn;
                Подразделение.RespOut += ПодрTMP.RespOut;
                Подразделение.Exam += ПодрTMP.Exam;
            }
            else Подразделение = ПодрTMP;

            ТекущиеПодразделения.put(key, Подразделение);
        }

        //-------------------------------------------------------------------
        ЛокальноеСоединение.executeUpdate( "begin transaction");
        Enumeration enumeration1 = ТекущиеПодразделения.keys();
        while (enumeration1.hasMoreElements()) {
            String key = (String) enumeration1.nextElement();
            Подразделение = (Organization) ТекущиеПодразделения.get(key);


            // Rows whose eight counters sum to zero are skipped, so listed divisions with no
            // activity in the period do not appear. The ". . ." row is skipped too when nothing
            // was folded into it.
            if ( (Подразделение.InDoc + Подразделение.InProj + Подразделение.OutDoc +
              Подразделение.OutProj + Подразделение.Rezol + Подразделение.RespIn + Подразделение.RespOut + Подразделение.Exam) == 0)
                continue;

            Запрос = "INSERT INTO tmp_report \r\n" +
                    "( sessionid, nameorg, inputdoc, inputproj, outputdoc, outputproj, rezolution, respons, inputappeal) \r\n" +
                    "VALUES ( " +
                    this.UserOfSession + ", " +
                    "'" + key.replace("'", "''") + "', \r\n" +
                    Подразделение.InDoc + ", " +
                    Подразделение.InProj + ", \r\n" +
                    Подразделение.OutDoc + ", " +
                    Подразделение.OutProj + ", \r\n" +
                    Подразделение.Rezol + ", " +
                    (Подразделение.RespIn + Подразделение.RespOut) + ", " +
                    Подразделение.Exam + " )";

            ЛокальноеСоединение.executeUpdate(Запрос);
        }
        ЛокальноеСоединение.executeUpdate( "commit transaction");
        //-------------------------------------------------------------------
        return StrResult;
    } catch (Exception ex) {
        try {
            ЛокальноеСоединение.close();
        } catch (Exception e) {
        }
        return HTMLHeader + " " +
                "\r\n Ошибка при формировании report1_1"
                + HTMLEnd;
    }
}



  private String report2() {
    Statement ЛокальноеСоединение = null;
    try {
        // Groups appeals by region and writes one tmp_report row per region. The row carries the
        // appeal value of the last row read for that region; rows are not counted.
        ЛокальноеСоединение = App_2.app.MainDBConnection.createStatement();
        String StrResult = "";
        String    Запрос =  "",
                  Район = "",
                  ПериодОбращения = "",
                  GU = ""  ;
        Hashtable ОбращенияПоРайонам = new Hashtable();
        Appeal Обращение = null;
        if (Arguments == null || !
                Arguments.getTagName().equals("ARGUMENTS")) return "";
        Date DateBegin = new Date( Arguments.getProperty( "DATEBEGIN")),
                DateEnd = new Date( Arguments.getProperty( "DATEEND"));
        GU    = Arguments.getProperty( "GU");
        //-----------БД по документам---------------
        Запрос = "SELECT name_individuum.addr_region, input_appeal.addr_num_appeal, input_appeal.id " +
                "FROM input_appeal, name_individuum " +
                "WHERE name_individuum.id = input_appeal.addr_individuum " +
                "and input_appeal.date_out >= " + DateBegin.toSQL() +
                " and input_appeal.date_out <= " + DateEnd.toSQL()+
                "ORDER BY input_appeal.addr_name_republic" ;
        ResultSet ЛокальныйРез = ЛокальноеСоединение.executeQuery(Запрос);
        while (ЛокальныйРез.next()) {
            try {
                // trim throws on a NULL region, and the empty catch skips that appeal.
                Район             = ЛокальныйРез.getString(1).trim();
                ПериодОбращения   = ЛокальныйРез.getString(2) ;
                // The value is overwritten on each row, so the one kept comes from the last row in
                // the addr_name_republic order. If rows A then B share a region, B's value is
                // kept.
                Обращение         = (Appeal)ОбращенияПоРайонам.get(Район);
                if (Обращение == null)
                    Обращение = new Appeal();
                Обращение.type_appeal = ПериодОбращения;
                Обращение.region = Район;

                ОбращенияПоРайонам.put(Район, Обращение);
            } catch (Exception ex) {
            }
        }

        // Inserts go through a PreparedStatement on MainDBConnection with bound values. The region
        // and appeal strings therefore need no quote doubling, unlike the concatenated inserts
        // elsewhere.
        PreparedStatement Вставка = App_2.app.MainDBConnection.prepareStatement(
                "INSERT INTO tmp_report ( sessionid, nameorg, inputappeal) VALUES ( ?, ?, ?)");
        Enumeration enumeration = ОбращенияПоРайонам.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
                Обращение = (Appeal) ОбращенияПоРайонам.get(key);
                Вставка.setInt(1, this.UserOfSession);
                Вставка.setString(2, Обращение.region);
                Вставка.setString(3, Обращение.type_appeal);
                Вставка.executeUpdate();
                    }
        Вставка.close();
                    //-------------------------------------------------------------------
                    return StrResult;
                } catch (Exception ex) {
                   tool.Error.info(ex);
        return HTMLHeader + "\r\n " +
                "Неустранимая ошибка для report2 "
                + HTMLEnd;
        } finally {
            try {
                ЛокальноеСоединение.close();
            } catch (Exception e) {
            }
        }
    }

 /**
  *  Report 4
  */
 private String report4() {
   // Counts incoming and outgoing documents and projects per division name. Only divisions
   // belonging to organizations other than the system organization are counted. The optional PARM
   // text is appended to the WHERE clause.
   Statement ЛокальноеСоединение = null;
   try {
     ЛокальноеСоединение = App_2.app.MainDBConnection.createStatement();
     String StrResult = "";
     String Запрос =  "";
     String названиеОрганизации = "",
            ОрганизацияПоУмолчанию = "";
     int    IDОрганизацияПоУмолчанию = 0;
     int ВсегоДокументов = 0;
     String ДопПараметры ="",
            GU = "";
     Hashtable Организации = new Hashtable();
     Organization Организация;

     if (Arguments == null || !
         Arguments.getTagName().equals("ARGUMENTS")
         ) return "";
     Date DateBegin = new Date( Arguments.getProperty( "DATEBEGIN"));
     Date DateEnd   = new Date( Arguments.getProperty( "DATEEND"   ));
     ДопПараметры   = Arguments.getProperty( "PARM");
     GU             = Arguments.getProperty( "GU");
     if( ДопПараметры == null) ДопПараметры = "";

     Запрос = "SELECT organization.name, system_set.addr_organization " +
       "FROM organization, system_set " +
       "WHERE organization.id = system_set.addr_organization";

     ResultSet ЛокальныйРез = ЛокальноеСоединение.executeQuery( Запрос);
     if( ЛокальныйРез.next()) {
       ОрганизацияПоУмолчанию   = ЛокальныйРез.getString( 1);
       // If system_set has no matching row, the id stays 0 and the <> filter below compares
       // against 0.
       IDОрганизацияПоУмолчанию = ЛокальныйРез.getInt( 2);
     }

     //-----------БД по документам---------------
     Запрос = "SELECT division.name, enter_document.attr " +
       "FROM division, enter_document " +
       "WHERE enter_document.addr_organization = division.id " +
       "and enter_document.date_out >= " + DateBegin.toSQL() +
       " and " +"enter_document.date_out <= " + DateEnd.toSQL()+ " and " +
       "division.addr_organization <> " + IDОрганизацияПоУмолчанию +" " ;
     // PARM is inserted between the trailing space and ORDER BY with nothing added. It must begin
     // with a connector such as and, and end with a space, or its last word runs into ORDER BY.
     if (!ДопПараметры.equals("")) Запрос += ДопПараметры;
     Запрос += "ORDER BY enter_document.addr_name_organization ASC";
     ЛокальныйРез = ЛокальноеСоединение.executeQuery( Запрос);
     while( ЛокальныйРез.next()) {
       try {
         названиеОрганизации = ЛокальныйРез.getString( 1);
         // Double quotes and ampersands become '~' before the name is used as a key. Names that
         // differ only in those characters share one bucket, so A&B and A"B both count under A~B.
         названиеОрганизации = названиеОрганизации.replace('"', '~');
         названиеОрганизации = названиеОрганизации.replace('&', '~');
         int ГруппаДокумента = ЛокальныйРез.getInt( 2);
         Организация = (Organization)Организации.get( названиеОрганизации);
         if( Организация == null){
           Организация = new Organization();
           Организация.name = названиеОрганизации;
         }
         if( ГруппаДокумента == Вход_и_исход_документы) {
           ++Организация.InDoc;
         }
         else if( ГруппаДокумента == Вход_и_исход_проекты)
           ++Организация.InProj;
           // This increment runs for every row, whatever the attr. Despite the indentation, it is
           // not part of the else branch.
           ВсегоДокументов++;
           Организации.put(названиеОрганизации, Организация);
         } catch ( Exception ex) {}
         }
         Запрос = "SELECT division.name, exit_document.attr " +
           "FROM division, exit_document " +
           "WHERE exit_document.addr_organization = division.id " +
           "and exit_document.date_out >= " + DateBegin.toSQL() +
           " and " +"exit_document.date_out <= " + DateEnd.toSQL()+ " and " +
           "division.addr_organization <> " + IDОрганизацияПоУмолчанию +" " ;
         if (!ДопПараметры.equals("")) Запрос += ДопПараметры;
         Запрос += "ORDER BY exit_document.addr_name_organization ASC";
         ЛокальныйРез = ЛокальноеСоединение.executeQuery( Запрос);
         while( ЛокальныйРез.next()) {
           try {
             названиеОрганизации = ЛокальныйРез.getString( 1);
             названиеОрганизации = названиеОрганизации.replace('"', '~');
             названиеОрганизации = названиеОрганизации.replace('&', '~');
             int ГруппаДокумента = ЛокальныйРез.getInt( 2);
             Организация = (Organization)Организации.get(названиеОрганизации);
             if( Организация == null){
               Организация = new Organization();
               Организация.name = названиеОрганизации;
             }
             if( ГруппаДокумента == Вход_и_исход_документы)
               ++Организация.OutDoc;
    else
    if( ГруппаДокумента == Вход_и_исход_проекты)
      ++Организация.OutProj;

    ВсегоДокументов++;

    Организации.put(названиеОрганизации, Организация);
  } catch ( Exception ex) {}
}
   //-----------БД по документам---------------
int ВсегоВхДок = 0,
    ВсегоИсхДок = 0,
    ВсегоВхПроект = 0,
    ВсегоИсхПроект = 0;
 //-------------------------------------------------------------------
 ЛокальноеСоединение.executeUpdate( "begin transaction");
 Enumeration enumeration = Организации.keys();
 while( enumeration.hasMoreElements()){
   String key = (String)enumeration.nextElement();
   Организация = (Organization)Организации.get( key);
   // nameorg gets the stored name with apostrophes doubled. This insert does not set the
   // rezolution, respons and inputappeal columns.
   Запрос = "INSERT INTO tmp_report \r\n" +
     "( sessionid, nameorg, inputdoc, inputproj, outputdoc, outputproj ) \r\n" +
     "VALUES ( " +
     this.UserOfSession + ", '" +
     Организация.name.replace("'", "''") + "', \r\n" +
     Организация.InDoc + ", "+
     Организация.InProj + ", \r\n" +
     Организация.OutDoc + ", "+
     Организация.OutProj + " )";
      ЛокальноеСоединение.executeUpdate(Запрос);
    }
    ЛокальноеСоединение.executeUpdate( "commit transaction");
        //-------------------------------------------------------------------
        return StrResult;
    } catch(Exception ex) {
   tool.Error.info(ex);
   try {
     ЛокальноеСоединение.executeUpdate( "rollback transaction");
   } catch (Exception e) {}
   return HTMLHeader+
     "\r\n Неустранимая ошибка для report4" + ex
     + HTMLEnd;
  } finally {
   try {
     ЛокальноеСоединение.close();
   } catch (Exception e) {}
  }
 }

 /**
  *  Report 5
  */
 private String report5() {
   // Works like report4 but buckets by type_of_organization.name. All outside organizations of one
   // type share a row.
   Statement ЛокальноеСоединение = null;
   try {
     ЛокальноеСоединение = App_2.app.MainDBConnection.createStatement();
     String StrResult = "";
     String Запрос = "";
     String названиеОрганизации = "",
            ОрганизацияПоУмолчанию = "";
     int    IDОрганизацияПоУмолчанию = 0;
     int ВсегоДокументов = 0;
     String ДопПараметры = "",
            ДопПараметры1 = "",
            Регион = "",
            GU = "";
     Hashtable Организации = new Hashtable();
     Organization Организация;

     if (Arguments == null || !
         Arguments.getTagName().equals("ARGUMENTS")
         ) return "";
     Date DateBegin = new Date( Arguments.getProperty( "DATEBEGIN"));
     Date DateEnd = new Date( Arguments.getProperty( "DATEEND"));
     GU    = Arguments.getProperty( "GU");

     ДопПараметры   = Arguments.getProperty( "PARM");
     if( ДопПараметры == null) ДопПараметры = "";

     ДопПараметры1  = Arguments.getProperty( "PARM1");
     if( ДопПараметры1 == null) ДопПараметры1 = "";

     Запрос = "SELECT organization.republic, organization.name, system_set.addr_organization " +
       "FROM organization, system_set " +
       "WHERE organization.id = system_set.addr_organization";

     ResultSet ЛокальныйРез = ЛокальноеСоединение.executeQuery( Запрос);
     if( ЛокальныйРез.next()) {
       Регион                   = ЛокальныйРез.getString( 1);
       ОрганизацияПоУмолчанию   = ЛокальныйРез.getString( 2);
       IDОрганизацияПоУмолчанию = ЛокальныйРез.getInt( 3);
     }

     //-----------БД по документам---------------
     Запрос  = "SELECT type_of_organization.name, enter_document.attr  " +
       "FROM division, enter_document, organization, type_of_organization " +
       "WHERE enter_document.addr_organization = division.id " +
       "and organization.id = division.addr_organization " +
       "and division.addr_organization <> " + IDОрганизацияПоУмолчанию + " and " +
       "type_of_organization.id = organization.addr_type_of_organization and " +
       "enter_document.date_out > " + DateBegin.toSQL() + " and " +
       "enter_document.date_out <= " + DateEnd.toSQL();


     if (!ДопПараметры.equals("")) Запрос += ДопПараметры;

     // ORDER BY is added with a leading space. PARM here needs a leading connector such as and,
     // but no trailing space.
     Запрос += " ORDER BY type_of_organization.name ASC";

     ЛокальныйРез = ЛокальноеСоединение.executeQuery( Запрос);
     while( ЛокальныйРез.next()) {
       try {
         названиеОрганизации = ЛокальныйРез.getString( 1);
         названиеОрганизации = названиеОрганизации.replace('"', '~');
         названиеОрганизации = названиеОрганизации.replace('&', '~');
         int ГруппаДокумента = ЛокальныйРез.getInt( 2);
         Организация = (Organization)Организации.get( названиеОрганизации);
         if( Организация == null){
           Организация = new Organization();
           Организация.name = названиеОрганизации;
         }
         if( ГруппаДокумента == Вход_и_исход_документы) {
           ++Организация.InDoc;
         }
         else
         if( ГруппаДокумента == Вход_и_исход_проекты)
           ++Организация.InProj;

         ВсегоДокументов++;
         Организации.put(названиеОрганизации, Организация);
       }
       catch ( Exception ex) {
       }
     }
     Запрос = "SELECT type_of_organization.name, exit_document.attr " +
       "FROM division, exit_document, organization, type_of_organization " +
       "WHERE exit_document.addr_organization = division.id " +
       "and organization.id = division.addr_organization " +
       "and division.addr_organization <> " + IDОрганизацияПоУмолчанию + " and " +
       "type_of_organization.id = organization.addr_type_of_organization and " +
       "exit_document.date_out > " + DateBegin.toSQL() + " and " +
       "exit_document.date_out <= " + DateEnd.toSQL() ;

     if( !ДопПараметры.equals("")) Запрос += ДопПараметры;
     Запрос += " ORDER BY type_of_organization.name ASC";
     ЛокальныйРез = ЛокальноеСоединение.executeQuery( Запрос);
     while( ЛокальныйРез.next()) {
       try {
         названиеОрганизации = ЛокальныйРез.getString( 1);
         названиеОрганизации = названиеОрганизации.replace('"', '~');
         названиеОрганизации = названиеОрганизации.replace('&', '~');
         int ГруппаДокумента = ЛокальныйРез.getInt( 2);
         Организация = (Organization)Организации.get( названиеОрганизации);
         if( Организация == null){
           Организация = new Organization();
           Организация.name = названиеОрганизации;
         }

         if( ГруппаДокумента == Вход_и_исход_документы) {
           ++Организация.OutDoc;
         }
         else
         if( ГруппаДокумента == Вход_и_исход_проекты)
           ++Организация.OutProj;

         ВсегоДокументов++;
         Организации.put(названиеОрганизации, Организация);
       }
       catch ( Exception ex) {
       }
     }
     //-----------БД по документам---------------
     int ВсегоВхДок = 0,
       ВсегоИсхДок = 0,
       ВсегоВхПроект = 0,
       ВсегоИсхПроект = 0;
     //-------------------------------------------------------------------
     Enumeration enumeration = Организации.keys();
     // The inserts run without the begin/commit pair that report4 sends around its inserts.
     while( enumeration.hasMoreElements()){
       String key = (String)enumeration.nextElement();
       Организация = (Organization)Организации.get( key);
       Запрос = "INSERT INTO tmp_report \r\n" +
         "( sessionid, nameorg, inputdoc, inputproj, outputdoc, outputproj ) \r\n" +
         "VALUES ( " +
         this.UserOfSession + ", '" +
         Организация.name.replace("'", "''") + "', \r\n" +
         Организация.InDoc + ", "+
         Организация.InProj + ", \r\n" +
         Организация.OutDoc + ", "+
         Организация.OutProj + " )";
       ЛокальноеСоединение.executeUpdate(Запрос);
     }
     //-------------------------------------------------------------------
     return StrResult;
   }
   catch(Exception ex) {
     tool.Error.info(ex);
     return HTMLHeader+
       "\r\n Неустранимая ошибка для report5 "
       + HTMLEnd;
   }
   finally {
     try {
       ЛокальноеСоединение.close();
     } catch (Exception e) {}
   }
 }

 private String reportПустаяЗаготовка(){
   ResultSet ЛокальныйРезультатЗапроса = null;
   Statement ЛокальноеСоединение = null;
   Date ТекущийМесяц = Date.getToday();
   ВсегоДействий = 1;
   ПрогрессДействия = 0;
   Действие = 0;
   ОбъемДействия = 10000;
   //report3
   if( Arguments != null && Arguments.getTagName().equals( "ARGUMENTS")){
     Date DB = new Date( Arguments.getProperty( "DB"));
     DB = DB.setDay( 1);
     String Account = Arguments.getProperty( "Ac");
     if (!Account.equals("none")) Account = " and base_of_decision.addr_base_of_accounts = "+Account+"\r\n";
     else Account = "";
     String Запрос;
     Запрос =  "SELECT base_of_accounts.id, "+
       "b_account_book.remain, "+
       "b_account_book.charge, "+
       " base_of_accounts.addr_doc_pay_mode, "+
       " base_of_accounts.addr_doc_address, "+
       "base_of_accounts.addr_pay_list "+

       " FROM b_account_book, base_of_accounts "+
       " WHERE "+
       " base_of_accounts.id = b_account_book.addr_base_of_accounts "+

       " and  b_account_book.period =  "+ ТекущийМесяц.toSQL();

       try {
           // Uses the job's own Соединение statement created in run, so it can only run after run
           // has opened it.
           ОбъемДействия = Util.getCountOfRecords( Запрос, Соединение);
           РезультатЗапроса = Соединение.executeQuery( Запрос);
           // For each row it checks ОстановитьПроцесс, which getBuildProgress sets on Stop, and
           // sleeps SleepTime ms. A higher polled priority therefore shortens the pause. The empty
           // catch also swallows an InterruptedException from sleep.
           while( РезультатЗапроса.next()) {    //по  базе начисления
               try {
               if( ОстановитьПроцесс) return "";
               ПрогрессДействия++;

               sleep( SleepTime);
             }catch( Exception ex) {
             }
         }
           return "";
       }
       catch(Exception ex) {
           return HTMLHeader+
               " \r\n Неустранимая ошибка для report3"
               + HTMLEnd;
       }
   }
   return HTMLHeader+
     " \r\n Не удается распознать XML документ входных аргументов для report3"
     + HTMLEnd;
 }

  @Override
  public void run(){
    try{
      СтатусВыполнения = "ResultCode = Busy";
      Result = "";
      // Opens a connection of its own for this job. The DELETE below and the Соединение field use
      // it, while the report methods use App_2.app.MainDBConnection.
      connection = App_2.app.connect_to_DB();
      Соединение = connection.createStatement();
      // номера процессов после перезапуска сервера начинаются снова: строки прежнего отчета с этим номером удаляются
      PreparedStatement Очистка = connection.prepareStatement( "DELETE FROM tmp_report WHERE sessionid = ?");
      Очистка.setInt( 1, UserOfSession);
      Очистка.executeUpdate();
      Очистка.close();
      // Chooses the method by exact ReportName. Names not listed leave Result "" and end as Ok. A
      // null ReportName throws into the catch below.
      if( ReportName.equals( "d_tmp_report1"))        Result = report1();
      else if( ReportName.equals( "report2"))         Result = report2();
      else if( ReportName.equals( "d_tmp_report4"))   Result = report4();
      else if( ReportName.equals( "d_tmp_report5"))   Result = report5();
      else if( ReportName.equals( "report_0155"))     Result = report_0155();
      else if( ReportName.equals( "report_0155_1"))   Result = report_0155_1();
      else if( ReportName.equals( "report_0103"))     Result = report0103();
      // Only a Busy status is replaced, so an Abort set by getBuildProgress during the report is
      // kept. A Result beginning with HTMLHeader gives Err; anything else, including "", gives Ok.
      if( СтатусВыполнения.equals( "ResultCode = Busy"))
        СтатусВыполнения = Result.startsWith( HTMLHeader) ? "ResultCode = Err" : "ResultCode = Ok";
    }catch( Exception ex){
      // Covers failures outside the report methods, such as a failed connect or DELETE. It sets
      // Err and stores the exception message as Result for the pollers.
      СтатусВыполнения = "ResultCode = Err";
      Result = ex.getMessage();
      System.out.print("\r\nERROR: " + Thread.currentThread().getName() + " " + ex.getMessage());
    }finally{
      try{
        if( Соединение != null) Соединение.close();
        if( connection != null) connection.close();
        // Priority drops to the minimum for the idle wait that follows.
        setPriority( MIN_PRIORITY);
        System.out.print("\r\nfinished: " + Thread.currentThread().getName() + " Ok");
        // результат хранится ДЕРЖАТЬ_В_ПАМЯТИ_СЕК секунд, затем процесс удаляется из списка
        for( int TmpInt = ДЕРЖАТЬ_В_ПАМЯТИ_СЕК; TmpInt > 0; TmpInt--) sleep( 1000L);
        ЗапущенныеПроцессы.remove( UserOfSession + "");
        System.out.print("\r\nclose: " + Thread.currentThread().getName() + " Ok");
      }catch( Exception ex1){
        System.out.print("\r\nERROR: " + Thread.currentThread().getName() + " " + ex1.getMessage());
      }
    }
  }


/**
  * report_0155 - количество документов и проектов по подразделениям
  * головной организации за период
  */
 private String report_0155() {
   // Counts documents and projects per division of any organization flagged master = 1. The period
   // is measured on document.d_indate. type_of_document supplies the attr and the group of each
   // document.
   Statement ЛокальноеСоединение = null;
   try {
     ЛокальноеСоединение = App_2.app.MainDBConnection.createStatement();
     String StrResult = "";
     String Запрос = "";
     String названиеОрганизации = "";
     int ВсегоДокументов = 0;
     String ДопПараметры = "",
            GU = "";
     Hashtable Организации = new Hashtable();
     Organization Организация;

     if (Arguments == null || !
         Arguments.getTagName().equals("ARGUMENTS")
         ) return "";
     Date DateBegin = new Date( Arguments.getProperty( "DATEBEGIN"));
     Date DateEnd   = new Date( Arguments.getProperty( "DATEEND"   ));

     ДопПараметры  = Arguments.getProperty( "PARM");
     GU            = Arguments.getProperty( "GU");
     if( ДопПараметры == null) ДопПараметры = "";
     Запрос = "SELECT division.name, type_of_document.attr, type_of_document.addr_group_document FROM division, document, type_of_document, organization WHERE document.addr_id_division = division.id and division.addr_organization = organization.id and type_of_document.id = document.addr_id_type and organization.master = 1 and document.d_indate >= " + DateBegin.toSQL() + " and document.d_indate <= " + DateEnd.toSQL()+ " " ;
     // PARM must begin with a connector such as and, and end with a space, because ORDER BY
     // follows it with no separator.
     if (!ДопПараметры.equals("")) Запрос += ДопПараметры;
     Запрос += "ORDER BY division.name ASC";
     ResultSet ЛокальныйРез = ЛокальноеСоединение.executeQuery( Запрос);
     while( ЛокальныйРез.next()) {
       try {
         названиеОрганизации = ЛокальныйРез.getString( 1);
         названиеОрганизации = названиеОрганизации.replace('"', '~');
         названиеОрганизации = названиеОрганизации.replace('&', '~');

         int АтрибутДокумента = ЛокальныйРез.getInt( 2);
         int ГруппаДокумента = ЛокальныйРез.getInt( 3);

         Организация = (Organization)Организации.get( названиеОрганизации);
         if( Организация == null){
           Организация = new Organization();
           Организация.name = названиеОрганизации;
         }
         // attr chooses document (3) or project (4), then the group chooses the direction: group 1
         // (Входящие) counts as incoming, any other group as outgoing. Example: attr 4 with group
         // 2 raises OutProj, while attr 5 counts nothing but still creates the bucket.
         if( АтрибутДокумента == Вход_и_исход_документы) {
           if( ГруппаДокумента == Входящие) {
             ++Организация.InDoc;
           } else {
             ++Организация.OutDoc;
           }
         } else
         if( АтрибутДокумента == Вход_и_исход_проекты) {
           if( ГруппаДокумента == Входящие) {
             ++Организация.InProj;
           } else {
             ++Организация.OutProj;
           }
         }

         ВсегоДокументов++;

         Организации.put(названиеОрганизации, Организация);
       } catch ( Exception ex) {}
     }
   //-----------БД по документам---------------
   int ВсегоВхДок = 0,
     ВсегоИсхДок = 0,
     ВсегоВхПроект = 0,
     ВсегоИсхПроект = 0;
   //-------------------------------------------------------------------
   ЛокальноеСоединение.executeUpdate( "begin transaction");
   Enumeration enumeration = Организации.keys();
   while( enumeration.hasMoreElements()){
     String key = (String)enumeration.nextElement();
     Организация = (Organization)Организации.get( key);
     Запрос = "INSERT INTO tmp_report \r\n" +
       "( sessionid, nameorg, inputdoc, inputproj, outputdoc, outputproj ) \r\n" +
       "VALUES ( " +
       this.UserOfSession + ", '" +
       Организация.name.replace("'", "''") + "', \r\n" +
       Организация.InDoc + ", "+
       Организация.InProj + ", \r\n" +
       Организация.OutDoc + ", "+
       Организация.OutProj + " )";
      ЛокальноеСоединение.executeUpdate(Запрос);
    }
    ЛокальноеСоединение.executeUpdate( "commit transaction");
    //-------------------------------------------------------------------
    return StrResult;
  } catch(Exception ex){
   tool.Error.info(ex);
   try {
     ЛокальноеСоединение.executeUpdate( "rollback transaction");
   } catch (Exception e) {}
   return HTMLHeader+"\r\n Неустранимая ошибка для report4" + ex + HTMLEnd;
  } finally {
   try {
     ЛокальноеСоединение.close();
   } catch (Exception e) {}
  }
 }



/**
  * report_0155_1 - список документов головной организации за период
  * (id документов записываются во временную таблицу tmp_report)
  */
 private String report_0155_1() {
   // Writes one tmp_report row per matching document through a single INSERT ... SELECT, so no
   // rows are read into Java.
   Statement ЛокальноеСоединение = null;
   try {
   ЛокальноеСоединение = App_2.app.MainDBConnection.createStatement();
   String StrResult = "";
   String Запрос = "";
   int IDДокумента = 0;
   Vector vDocuments = new Vector();

   String ДопПараметры = "", GU = "";
   Hashtable Документы = new Hashtable();

  if (Arguments == null || !
    Arguments.getTagName().equals("ARGUMENTS")
  ) return "";
  Date DateBegin = new Date( Arguments.getProperty( "DATEBEGIN"));
  Date DateEnd   = new Date( Arguments.getProperty( "DATEEND"   ));

  ДопПараметры  = Arguments.getProperty( "PARM");
  GU            = Arguments.getProperty( "GU");
  if( ДопПараметры == null) ДопПараметры = "";
  ЛокальноеСоединение.executeUpdate( "begin transaction");
  // The session number is a literal in the SELECT list. Every inserted row therefore carries it in
  // sessionid, with the document id in inputdoc.
  Запрос = "INSERT INTO tmp_report " +
            "( sessionid, inputdoc) " +
            "SELECT "+ this.UserOfSession+", "+
            "document.id "+
            "FROM division, "+
            "document, "+
            "type_of_document, "+
            "organization "+
            "WHERE document.addr_id_division = division.id and "+
            "division.addr_organization = organization.id and "+
            "type_of_document.id = document.addr_id_type and "+
            "organization.master = 1 and "+
            "document.d_indate >= " + DateBegin.toSQL() + " and "+
            "document.d_indate <= " + DateEnd.toSQL() + " " ;
  // PARM must begin with a connector such as and, and end with a space, since ORDER BY follows
  // directly.
  if (!ДопПараметры.equals("")) Запрос += ДопПараметры;
  Запрос += "ORDER BY document.d_indate, division.name ASC";
  ЛокальноеСоединение.executeUpdate( Запрос);
  ЛокальноеСоединение.executeUpdate( "commit transaction");
    //-------------------------------------------------------------------
    return StrResult;
  } catch(Exception ex){
    tool.Error.info(ex);
    try {
      ЛокальноеСоединение.executeUpdate( "rollback transaction");
    } catch (Exception e) {}
    return HTMLHeader+"\r\n Ошибка для report_0155_1" + ex + HTMLEnd;
  } finally {
    try {
      ЛокальноеСоединение.close();
    } catch (Exception e) {}
  }
 }


}
