// Stand-in for the framework's task monitor: what a running task reports.
package jex.task;

import jex.data.JexData;
import jex.enums.JexState;

public interface ITaskMonitor {

  Object getBatchInfo();

  JexData getInputData();

  void setTotalCount(int count);

  int getTotalCount();

  void setErrorCount(int count);

  int getErrorCount();

  void setSuccessCount(int count);

  int getSuccessCount();

  boolean isStopTask();

  JexState getState();
}
