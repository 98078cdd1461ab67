// Stand-in for the framework's worker pool, over a JDK ThreadPoolExecutor: each thread has its own IWorker.
package jex.util.executer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JexExecuter {

  /** The IWorker of the current worker thread */
  private static final ThreadLocal<IWorker> _WORKER = new ThreadLocal<IWorker>();

  private ThreadPoolExecutor _pool = null;

  /**
   * Up to max worker threads; one idle for idleMillis ends. The first two sizes are not used by
   * this stand-in.
   */
  public JexExecuter(final IWorkerCreator creator, int initSize, int coreSize, int max,
      int idleMillis) {
    _pool = new ThreadPoolExecutor(max, max, idleMillis, TimeUnit.MILLISECONDS,
        new LinkedBlockingQueue<Runnable>(), r -> new Thread(() -> {
          IWorker worker = creator.createWorker();
          _WORKER.set(worker);
          worker.initiation();
          try {
            r.run();
          } finally {
            worker.destroy();
          }
        }, "JexExecuter"));
    _pool.allowCoreThreadTimeOut(true);
  }

  /**
   * Hands the object to a worker's process; it waits in the queue while max workers are busy.
   */
  public void execute(final Object obj) {
    _pool.execute(() -> {
      try {
        _WORKER.get().process(obj);
      } catch (Throwable t) {
        t.printStackTrace();
      }
    });
  }

  public int getWorkerSize() {
    return _pool.getPoolSize();
  }

  public int getIdleWorkerSize() {
    return _pool.getPoolSize() - _pool.getActiveCount();
  }

  public int getJobQueueSize() {
    return _pool.getQueue().size();
  }
}
