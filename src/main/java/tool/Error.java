/*
 * Writes an error heading on a new line, then the exception's stack trace, to standard output.
 */
package tool;

public class Error {
  public static void info(Exception ex) {
    System.out.print("\r\nОшибка: ");
    ex.printStackTrace(System.out);
  }
}
