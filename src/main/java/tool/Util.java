/*
 * Turns text into hex digits and back by XOR with a repeating key, and counts the rows a query
 * returns.
 */
package tool;

import java.sql.ResultSet;
import java.sql.Statement;

public class Util {

  private static final String KEY = "movedoc";

  /**
   * Кодирование строки: каждый символ - четыре шестнадцатеричные цифры
   */
  public static String code(String text) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      // Each char is XORed with the key char at the same position. Adding 0x10000 forces five hex
      // digits, so substring(1) keeps exactly four: e.g. 'A' (0x41) ^ 'm' (0x6D) = 0x2C gives
      // "002C".
      int value = (text.charAt(i) ^ KEY.charAt(i % KEY.length())) + 0x10000;
      result.append(Integer.toHexString(value).substring(1).toUpperCase());
    }
    return result.toString();
  }

  /**
   * Обратное к code. Текст, полученный не из code, дает другой текст.
   */
  public static String decode(String text) {
    StringBuilder result = new StringBuilder();
    if (text == null) return "";
    // Only whole groups of four digits are read, so a shorter tail is dropped, and a non-hex digit
    // counts as 0.
    for (int i = 0; i + 4 <= text.length(); i += 4) {
      int value = 0;
      for (int j = i; j < i + 4; j++)
        value = value * 16 + Math.max(Character.digit(text.charAt(j), 16), 0);
      result.append((char) (value ^ KEY.charAt(i / 4 % KEY.length())));
    }
    return result.toString();
  }

  /**
   * Количество записей, которое возвращает запрос
   */
  public static int getCountOfRecords(String sql, Statement Соединение) throws Exception {
    int count = 0;
    ResultSet РезультатЗапроса = Соединение.executeQuery(sql);
    try {
      while (РезультатЗапроса.next()) count++;
    }
    finally {
      РезультатЗапроса.close();
    }
    return count;
  }
}
