// Stand-in for the framework's run context: the service, attributes and sub runs of a task, bound to its thread.
package jex;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import jex.data.JexData;
import jex.enums.JexLANG;
import jex.sys.JexSystem;
import jex.sys.info.impl.ServiceInfo;

public class JexContext {

  private static final ThreadLocal<JexContext> _LOCAL = new ThreadLocal<JexContext>();

  private ServiceInfo _serviceInfo = null;
  private Map<String, Object> _mapAttribute = new HashMap<String, Object>();
  private String _strUUId = null;
  private String _strBIZUUId = null;
  private JexContext _parent = null;
  private Vector<JexContext> _listSubContext = new Vector<JexContext>();
  private int _nExecuteSyncPoolSize = 0;
  /** sub runs not yet ended */
  private int _nRunSubContext = 0;
  private boolean _bStop = false;
  private boolean _bForceStop = false;
  private ResourceManager _resourceManager = new ResourceManager();

  private JexContext(ServiceInfo serviceInfo) {
    _serviceInfo = serviceInfo;
  }

  /**
   * A new context for that service and input, bound to this thread.
   */
  public static JexContext getContext(ServiceInfo serviceInfo, JexData data) {
    JexContext context = new JexContext(serviceInfo);
    _LOCAL.set(context);
    return context;
  }

  public static JexContext getContext(boolean create) {
    if (_LOCAL.get() == null && create) {
      _LOCAL.set(new JexContext(null));
    }
    return _LOCAL.get();
  }

  public static JexContext getContext() {
    return getContext(true);
  }

  public ServiceInfo getServiceInfo() {
    return _serviceInfo;
  }

  public Object getAttribute(String key) {
    return _mapAttribute.get(key);
  }

  public void setAttribute(String key, Object value) {
    _mapAttribute.put(key, value);
  }

  public String getUUId() {
    return _strUUId;
  }

  public void setUUId(String uuid) {
    _strUUId = uuid;
  }

  public void setBIZUUId(String uuid) {
    _strBIZUUId = uuid;
  }

  /**
   * Takes the attributes of a map data into the context.
   */
  @SuppressWarnings("unchecked")
  public void loadTrasactionAttribute(JexData data) {
    if (data instanceof Map) {
      _mapAttribute.putAll((Map<String, Object>) data);
    }
  }

  public JexLANG getLang() {
    return JexSystem.getDefaultLang();
  }

  public void setParentContext(JexContext parent) {
    _parent = parent;
    parent._listSubContext.add(this);
  }

  public int getSubContextSize() {
    return _listSubContext.size();
  }

  public JexContext[] getSubContexts() {
    return _listSubContext.toArray(new JexContext[0]);
  }

  /**
   * Unbinds the context from its thread and leaves the parent's list.
   */
  public void close() {
    if (_LOCAL.get() == this) {
      _LOCAL.remove();
    }
    if (_parent != null) {
      _parent._listSubContext.remove(this);
    }
  }

  public void setExecuteSyncPoolSize(int size) {
    _nExecuteSyncPoolSize = size;
  }

  /**
   * Runs the runnable on a thread of its own. Without a pool size it returns when the run has
   * ended; with pool size n, up to n runs go on at once and it returns once its run has started.
   */
  public void executeSync(final Runnable run) throws InterruptedException {
    synchronized (this) {
      while (_nExecuteSyncPoolSize > 0 && _nRunSubContext >= _nExecuteSyncPoolSize) {
        wait();
      }
      _nRunSubContext++;
    }
    Thread thread = new Thread(() -> {
      try {
        run.run();
      } finally {
        synchronized (JexContext.this) {
          _nRunSubContext--;
          JexContext.this.notifyAll();
        }
      }
    }, "JexContextSync");
    thread.start();
    if (_nExecuteSyncPoolSize <= 0) {
      thread.join();
    }
  }

  public synchronized int getRunSubContextSize() {
    return _nRunSubContext;
  }

  /**
   * Waits until no sub run is left; 0 means no time limit.
   */
  public synchronized void waitRunSubContext(int millis) {
    long lEnd = System.currentTimeMillis() + millis;
    try {
      while (_nRunSubContext > 0) {
        long lLeft = millis == 0 ? 0 : lEnd - System.currentTimeMillis();
        if (millis != 0 && lLeft <= 0) {
          return;
        }
        wait(lLeft);
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public void setStop(boolean stop) {
    _bStop = stop;
  }

  public boolean isStop() {
    return _bStop;
  }

  public void setForceStop(boolean forceStop) {
    _bForceStop = forceStop;
  }

  public boolean isForceStop() {
    return _bForceStop;
  }

  public ResourceManager getResourceManager() {
    return _resourceManager;
  }

  /**
   * This stand-in has no transaction resources, so a rollback has nothing to undo.
   */
  public static class ResourceManager {

    public void rollback() {
    }
  }
}
