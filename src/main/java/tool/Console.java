/*
 * Prints text to standard output without adding a line break.
 */
package tool;

public class Console {
  public static void print(String text) {
    System.out.print(text);
  }
}
