// Stand-in for the framework's process runner: runs <JEX home>/bin/<name>.sh with sh.
package jex.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jex.sys.JexSystem;

public class JexProcess {

  private File _shell = null;
  private Map<String, String> _mapEnv = new HashMap<String, String>();
  private ByteArrayOutputStream _output = new ByteArrayOutputStream();
  private ByteArrayOutputStream _error = new ByteArrayOutputStream();

  private JexProcess(File shell) {
    _shell = shell;
  }

  public static JexProcess getJexProcess(String name) {
    return new JexProcess(new File(new File(JexSystem.getJexHome(), "bin"), name + ".sh"));
  }

  public void setEnvironment(String key, String value) {
    _mapEnv.put(key, value);
  }

  /**
   * The shell's exit code; -1 when it cannot start or runs past the timeout (then it is ended).
   */
  public int execute(int timeoutMillis) {
    try {
      ProcessBuilder builder = new ProcessBuilder("sh", _shell.getAbsolutePath());
      builder.environment().putAll(_mapEnv);
      Process process = builder.start();
      process.getOutputStream().close();
      Thread outReader = copy(process.getInputStream(), _output);
      Thread errReader = copy(process.getErrorStream(), _error);
      if (!process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS)) {
        process.destroyForcibly();
        return -1;
      }
      outReader.join();
      errReader.join();
      return process.exitValue();
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
  }

  public String getOutputString() {
    return new String(_output.toByteArray(), Charset.defaultCharset());
  }

  public String getErrorString() {
    return new String(_error.toByteArray(), Charset.defaultCharset());
  }

  private static Thread copy(final InputStream input, final ByteArrayOutputStream target) {
    Thread thread = new Thread(() -> {
      try {
        input.transferTo(target);
      } catch (Exception e) {
      }
    });
    thread.start();
    return thread;
  }
}
