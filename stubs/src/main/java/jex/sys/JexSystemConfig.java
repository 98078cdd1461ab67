// Stand-in for the framework's sectioned configuration: a section and key read as one system setting.
package jex.sys;

public class JexSystemConfig {

  public static String get(String section, String key) {
    return JexSystem.getProperty(section + "." + key);
  }
}
