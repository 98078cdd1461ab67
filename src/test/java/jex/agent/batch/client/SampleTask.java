package jex.agent.batch.client;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import jex.JexContext;
import jex.agent.batch.client.ext.JexBatchControlMessage;
import jex.agent.batch.client.ext.JexBatchControlMessage.BatchControl;
import jex.batch.sch.command.JexBatchScheduleStopCommand;
import jex.data.JexData;
import jex.exception.JexException;
import jex.task.AbstractBatchTask;
import jex.task.ITaskMonitor;

/**
 * Test batch task: what it does is read from its input, what it saw is kept in SEEN under its
 * task id.
 */
public class SampleTask extends AbstractBatchTask {

  /** task ids in the order they ran */
  public static final List<String> CALLS = new Vector<String>();
  /** per task id: what the task saw while it ran */
  public static final Map<String, Object> SEEN = new ConcurrentHashMap<String, Object>();

  private static String taskId() {
    return JexContext.getContext().getServiceInfo().getId();
  }

  /**
   * COUNT sets the total/success/error counts, MSG the result message, SUB calls that sub batch
   * (with SUB_WAIT as its WAIT), WAIT waits until the batch is stopped (or force stopped) or that
   * many ms pass.
   */
  public JexData run(JexData data) throws Exception {
    String id = taskId();
    CALLS.add(String.valueOf(id));
    SEEN.put(id + ".info", BatchClientUtil.getJexBatchInfo());
    SEEN.put(id + ".thread", Thread.currentThread().getName());
    ITaskMonitor monitor = (ITaskMonitor) JexContext.getContext().getServiceInfo();
    if (data.getAttribute("COUNT") != null) {
      int count = Integer.parseInt((String) data.getAttribute("COUNT"));
      monitor.setTotalCount(count);
      monitor.setSuccessCount(count - 1);
      monitor.setErrorCount(1);
    }
    if (data.getAttribute("SUB") != null) {
      try {
        JexData sub = BatchClientUtil.createSubData((String) data.getAttribute("SUB"));
        sub.setAttribute("WAIT", data.getAttribute("SUB_WAIT"));
        executeSubBatch(sub);
      } catch (JexException e) {
        SEEN.put(id + ".error", e.getCode());
      }
    }
    if (data.getAttribute("WAIT") != null) {
      long end = System.currentTimeMillis() + Long.parseLong((String) data.getAttribute("WAIT"));
      while (!isStopBatch() && !isForceStopBatch() && System.currentTimeMillis() < end) {
        Thread.sleep(20);
      }
      SEEN.put(id + ".stopped", isStopBatch());
      SEEN.put(id + ".forced", isForceStopBatch());
    }
    BatchClientUtil.setResultMessage(data, (String) data.getAttribute("MSG"));
    return data;
  }

  /** An error result, carrying an error trace when TRACE is set. */
  public JexData errorResult(JexData data) {
    CALLS.add(taskId());
    data.setAttribute("_ERROR_CODE_", "E001");
    data.setAttribute("_ERROR_MESSAGE_", "bad row");
    if (data.getAttribute("TRACE") != null) {
      data.setAttribute("ERROR_THROWABLE_", new IllegalStateException("row 3"));
    }
    return data;
  }

  public JexData throwJexException(JexData data) throws JexException {
    CALLS.add(taskId());
    throw new JexException("E002", "failed");
  }

  public JexData throwOther(JexData data) {
    CALLS.add(taskId());
    throw new IllegalArgumentException("other");
  }

  /** A stop command, with the error code CODE when it is set. */
  public JexData stopCommand(JexData data) throws JexException {
    CALLS.add(taskId());
    String code = (String) data.getAttribute("CODE");
    throw code == null ? new JexBatchScheduleStopCommand() : new JexBatchScheduleStopCommand(code, "stopped");
  }

  public JexData controlStop(JexData data) {
    CALLS.add(taskId());
    return new JexBatchControlMessage(BatchControl.STOP);
  }
}
