/*
 * Reads a semicolon-separated UTF-8 resource into a string table and returns entries by index,
 * with empty strings when nothing was loaded.
 */
import java.io.DataInputStream;

public final class Strings {

  private static char separator = ';';

  public static boolean ready = true;

  private static String[] table;

  public static int langIndex = -1;

  public static void load() {
    table = readLines("/lang.txt");
  }

  private static String[] readLines(String f) {
    try {
      DataInputStream din = new DataInputStream(midlet.instance.getClass().getResourceAsStream(f));
      // The first three bytes are read and discarded, and the buffer is three bytes shorter to
      // match.
      byte[] data = new byte[din.available() - 3];
      din.read();
      din.read();
      din.read();
      din.read(data);
      try {
        din.close();
      } catch (Exception e) {
        ;
      }

      return NetworkFetcher.split(new String(data, "UTF-8"), separator);
    } catch (Exception e) {
      return null;
    }
  }

  public static String get(int ix) {
    String r = "";
    if (table != null) {
      r = table[ix];
    }
    return r;
  }

  public static String getExtra(int ix) {
    String r = "";
    if (table != null) {
      // Extra entries start at 64, so getExtra(0) reads table[64].
      r = table[ix + 64];
    }
    return r;
  }

  /**
   * Rereads the file on each call; an unreadable file or an lnum out of range gives "".
   */
  public static String getLine(String fn, int lnum) {
    String r = "";
    String[] lines = readLines(fn);

    if (lines != null) {
      if (lnum >= 0 && lnum < lines.length) {
        return lines[lnum];
      }
    }
    return r;
  }

}
