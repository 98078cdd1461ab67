// Stand-in for the framework's pool worker factory.
package jex.util.executer;

public interface IWorkerCreator {

  IWorker createWorker();
}
