// Stand-in for the framework's task utility: unique ids.
package jex.sys;

import java.util.UUID;

public class TaskUtil {

  public static String makeUUID() {
    return UUID.randomUUID().toString().replace("-", "");
  }

  public static String makeUUID(String prefix) {
    return prefix + makeUUID();
  }
}
