// Stand-in for the framework's file utility.
package jex.util.file;

import java.io.File;

public class FileUtil {

  /**
   * True when the file is gone.
   */
  public static boolean delete(File file) {
    return file.delete() || !file.exists();
  }
}
