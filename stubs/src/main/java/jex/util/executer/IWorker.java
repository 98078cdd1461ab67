// Stand-in for the framework's pool worker: one per worker thread.
package jex.util.executer;

public interface IWorker {

  void initiation();

  void process(Object obj) throws Throwable;

  void destroy();

  void processWhiteObject(boolean coreWorker);
}
