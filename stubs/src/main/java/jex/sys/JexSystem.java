// Stand-in for the framework's system settings: JEX home, properties, debug mode and default language.
package jex.sys;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import jex.enums.JexLANG;
import jex.util.JexUtil;

public class JexSystem {

  private static final JexSystem _instance = new JexSystem();
  /** <JEX home>/jex.properties, read once */
  private static Properties _properties = null;

  private JexSystem() {
  }

  public static JexSystem getInstance() {
    return _instance;
  }

  /**
   * System property jex.home, else the working folder.
   */
  public static String getJexHome() {
    return System.getProperty("jex.home", System.getProperty("user.dir"));
  }

  /**
   * The system property, else the key in <JEX home>/jex.properties, else null.
   */
  public static String getProperty(String key) {
    String strValue = System.getProperty(key);
    if (strValue != null) {
      return strValue;
    }
    return loadProperties().getProperty(key);
  }

  public static boolean isDebugMode() {
    return JexUtil.toBoolean(getProperty("JEX.debug"));
  }

  public static JexLANG getDefaultLang() {
    String strLang = getProperty("JEX.lang");
    return strLang == null ? JexLANG.KR : JexLANG.valueOf(strLang.trim());
  }

  private static synchronized Properties loadProperties() {
    if (_properties == null) {
      _properties = new Properties();
      File file = new File(getJexHome(), "jex.properties");
      if (file.isFile()) {
        try (InputStream input = new FileInputStream(file)) {
          _properties.load(input);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return _properties;
  }
}
