// Stand-in for the framework's logger, over java.util.logging; debug output only in debug mode.
package jex.log;

import java.util.logging.Level;
import java.util.logging.Logger;

import jex.sys.JexSystem;

public class JexLogger {

  private Logger _logger = null;

  JexLogger(String name) {
    _logger = Logger.getLogger(name);
  }

  public boolean isDebug() {
    return JexSystem.isDebugMode();
  }

  public boolean isInfo() {
    return _logger.isLoggable(Level.INFO);
  }

  public boolean isWarn() {
    return _logger.isLoggable(Level.WARNING);
  }

  public boolean isError() {
    return _logger.isLoggable(Level.SEVERE);
  }

  public void debug(String msg) {
    if (isDebug()) {
      _logger.info("[DEBUG] " + msg);
    }
  }

  public void info(String msg) {
    _logger.info(msg);
  }

  public void warn(String msg) {
    _logger.warning(msg);
  }

  public void error(Object obj) {
    if (obj instanceof Throwable) {
      _logger.log(Level.SEVERE, String.valueOf(obj), (Throwable) obj);
    } else {
      _logger.severe(String.valueOf(obj));
    }
  }

  public void error(String msg, Throwable t) {
    _logger.log(Level.SEVERE, msg, t);
  }
}
