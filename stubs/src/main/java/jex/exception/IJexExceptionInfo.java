// Stand-in for the framework's exception info: a code and a message.
package jex.exception;

public interface IJexExceptionInfo {

  String getCode();

  String getMessage();
}
