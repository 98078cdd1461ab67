// Stand-in for the framework's error manager: message templates, original causes and rollback on error.
package jex.sys;

import jex.JexContext;

public class ErrorManager {

  /**
   * {0}, {1} ... in the template are replaced by the args; a null template gives the args joined
   * by a space.
   */
  public static String parseMessage(String template, String... args) {
    if (template == null) {
      return args == null ? "" : String.join(" ", args);
    }
    String strResult = template;
    for (int i = 0; args != null && i < args.length; i++) {
      strResult = strResult.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return strResult;
  }

  /**
   * The innermost cause.
   */
  public static Throwable getOriginalException(Throwable t) {
    while (t != null && t.getCause() != null && t.getCause() != t) {
      t = t.getCause();
    }
    return t;
  }

  /**
   * Rolls back the current context's resource manager.
   */
  public static void checkRunTransactionRollback(Throwable t) {
    JexContext context = JexContext.getContext(false);
    if (context != null) {
      context.getResourceManager().rollback();
    }
  }
}
