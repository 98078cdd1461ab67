// Stand-in for the framework's exception manager: turns codes and throwables into JexException.
package jex.sys.excepiton;

import jex.exception.JexException;
import jex.sys.ErrorManager;

public class ExceptionManager {

  public static JexException toJexException(String code, String[] args) {
    return new JexException(code, args);
  }

  /**
   * A JexException is returned as it is; anything else is wrapped with its cause kept.
   */
  public static JexException toJexException(Throwable t) {
    if (t instanceof JexException) {
      return (JexException) t;
    }
    JexException e = new JexException(String.valueOf(t));
    e.initCause(t);
    return e;
  }

  public static Throwable getOriginalException(Throwable t) {
    return ErrorManager.getOriginalException(t);
  }
}
