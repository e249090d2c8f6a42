/*
 * Inflates a zlib-compressed file and returns its whole content as text in the platform's default
 * charset.
 */
package tool;

import java.io.FileInputStream;
import java.util.zip.InflaterInputStream;

public class Arh {
  /**
   * Текст файла, сжатого Updates.compress
   */
  public static String decompress_File(String FileName) throws Exception {
    InflaterInputStream in = new InflaterInputStream(new FileInputStream(FileName));
    try {
      return new String(in.readAllBytes());
    }
    finally {
      in.close();
    }
  }
}
