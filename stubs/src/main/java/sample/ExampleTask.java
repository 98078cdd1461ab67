// Example batch task of the README's session: works through ROWS rows, 100 ms each, and calls the sub batch SUB, of as many rows, when asked.
package sample;

import jex.JexContext;
import jex.agent.batch.client.BatchClientUtil;
import jex.data.JexData;
import jex.exception.JexException;
import jex.task.AbstractBatchTask;
import jex.task.ITaskMonitor;
import jex.util.JexUtil;

public class ExampleTask extends AbstractBatchTask {

  public JexData execute(JexData data) throws JexException, InterruptedException {
    ITaskMonitor monitor = (ITaskMonitor) JexContext.getContext().getServiceInfo();
    if (data.getAttribute("SUB") != null) {
      JexData sub = BatchClientUtil.createSubData(String.valueOf(data.getAttribute("SUB")));
      sub.setAttribute("ROWS", data.getAttribute("ROWS"));
      executeSubBatch(sub);
    }
    int nRows = JexUtil.toInt(data.getAttribute("ROWS"), 3);
    int nDone = 0;
    monitor.setTotalCount(nRows);
    monitor.setErrorCount(0);
    for (; nDone < nRows && !isStopBatch() && !isForceStopBatch(); nDone++) {
      Thread.sleep(100);
      monitor.setSuccessCount(nDone + 1);
    }
    BatchClientUtil.setResultMessage(data, "processed " + nDone + " of " + nRows + " rows");
    return data;
  }
}
