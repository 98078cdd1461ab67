// Stand-in for the framework's business exception.
package jex.exception;

public class JexBIZException extends JexException {

  private static final long serialVersionUID = 1L;

  public JexBIZException(String code, String... args) {
    super(code, args);
  }
}
