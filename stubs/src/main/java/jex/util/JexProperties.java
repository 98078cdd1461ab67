// Stand-in for the framework's sectioned properties file, backed by java.util.Properties.
package jex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class JexProperties {

  private Properties _properties = new Properties();

  /** A null section means the plain key. */
  private static String toKey(String section, String key) {
    return section == null ? key : section + "." + key;
  }

  public String getProperty(String section, String key) {
    return _properties.getProperty(toKey(section, key));
  }

  /** A null value removes the key. */
  public void setProperty(String section, String key, String value) {
    if (value == null) {
      _properties.remove(toKey(section, key));
    } else {
      _properties.setProperty(toKey(section, key), value);
    }
  }

  public void load(File file) throws IOException {
    try (InputStream input = new FileInputStream(file)) {
      _properties.load(input);
    }
  }

  public void store(File file) throws IOException {
    try (OutputStream output = new FileOutputStream(file)) {
      _properties.store(output, null);
    }
  }
}
