/*
 * Constants shared by the classes that implement it: response strings built as "key = value" parts
 * joined by DV, yes/no flags compared with system_set columns, and numeric codes for document
 * groups and attributes.
 */
package App;

import java.math.BigDecimal;

public interface Dialog
{
  /**
   * DocManager combines these, so ResultCodeOk + DV + "NumberDoc = 42" gives "ResultCode = Ok |
   * NumberDoc = 42".
   */
  public final static String ResultCodeBusy="ResultCode = Busy";
  public final static String ResultCodeOk="ResultCode = Ok";
  public final static String ResultCodeErr="ResultCode = Err";
  public final static String ResultCodeAbort="ResultCode = Abort";
  public final static String ResultCodeNotFound="ResultCode = NotFound";

  /**
   * Zero with scale 2, that is 0.00.
   */
  public final static BigDecimal Ноль = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);

  public final static String     MSG      ="MSG = ";
  public final static String     ErrText  ="ErrText = ";
  public final static String     ErrCode  ="ErrCode = ";
  public final static String     DV       =" | ";


  public final static int ДА=1;
  public final static int НЕТ=0;

   // выбор атрибутов документов
  public final static int ВХОДЯЩИЕ=1;
  /**
   * DocManager compares ВХОДЯЩИЕ and ИСХОДЯЩИЕ with type_of_document.addr_group_document, and the
   * remaining codes with its attr column.
   */
  public final static int ИСХОДЯЩИЕ=2;
  public final static int ВХОД_И_ИСХОД_ДОКУМЕНТЫ = 3;
  public final static int ВХОД_И_ИСХОД_ПРОЕКТЫ = 4;
  public final static int ВХОД_И_ИСХОД_ОБРАЩЕНИЯ = 5;
  public final static int ВНУТРЕННИЕ_ДОКУМЕНТЫ = 6;
  public final static int НОРМАТИВЫЕ_ДОКУМЕНТЫ = 7;
  public final static int ЗАКЛЮЧЕНИЯ = 9;



}
