// Stand-in for the framework's string utility.
package jex.util;

public class StringUtil {

  public static boolean isBlank(Object obj) {
    return obj == null || String.valueOf(obj).trim().isEmpty();
  }

  public static String null2void(String str) {
    return str == null ? "" : str;
  }

  public static String toString(Throwable t) {
    return String.valueOf(t);
  }
}
