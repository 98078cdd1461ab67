// Stand-in for the framework's class manager: loads task classes by name.
package jex.sys;

public class JexSystemClassManager {

  public static Class<?> getClass(String name) throws ClassNotFoundException {
    return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
  }
}
