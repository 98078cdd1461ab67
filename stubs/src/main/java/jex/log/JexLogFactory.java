// Stand-in for the framework's log factory: loggers over java.util.logging.
package jex.log;

public class JexLogFactory {

  public static JexLogger getLogger(String id, Class<?> call) {
    return new JexLogger(id + "." + call.getName());
  }

  public static JexLogger getLogger(String id, Class<?> call, boolean defaultCall) {
    return getLogger(id, call);
  }
}
