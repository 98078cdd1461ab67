// Stand-in for the framework's value utility: booleans and numbers from settings, quiet close.
package jex.util;

import java.io.Closeable;

public class JexUtil {

  /**
   * True for Boolean.TRUE and for Y, YES, TRUE or 1 in any case.
   */
  public static boolean toBoolean(Object obj) {
    if (obj instanceof Boolean) {
      return (Boolean) obj;
    }
    String str = obj == null ? "" : String.valueOf(obj).trim();
    return "Y".equalsIgnoreCase(str) || "YES".equalsIgnoreCase(str) || "TRUE".equalsIgnoreCase(str)
        || "1".equals(str);
  }

  public static boolean toBoolean(Object obj, boolean defaultValue) {
    return StringUtil.isBlank(obj) ? defaultValue : toBoolean(obj);
  }

  public static int toInt(Object obj, int defaultValue) {
    try {
      return Integer.parseInt(String.valueOf(obj).trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static long toLong(Object obj, long defaultValue) {
    try {
      return Long.parseLong(String.valueOf(obj).trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static void close(Closeable closeable) {
    try {
      if (closeable != null) {
        closeable.close();
      }
    } catch (Exception e) {
    }
  }
}
