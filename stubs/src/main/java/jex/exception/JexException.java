// Stand-in for the framework's checked exception with an error code.
package jex.exception;

import jex.sys.ErrorManager;

public class JexException extends Exception implements IJexExceptionInfo {

  private static final long serialVersionUID = 1L;
  /** The code of a general error */
  private static final String CODE_GENERAL = "JEXS0000000";

  private String _strCode = null;

  public JexException(String code, String... args) {
    super(ErrorManager.parseMessage(null, args));
    _strCode = code;
  }

  public JexException(String message) {
    super(message);
    _strCode = CODE_GENERAL;
  }

  public String getCode() {
    return _strCode;
  }
}
