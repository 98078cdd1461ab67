/*
 * Calls JexBatchClient_Agent's state, stop, trace and destroy methods on batches running in this
 * JVM. start launches a batch and waits until its first task has recorded its info, so each call
 * meets a running batch. ids builds the BATCH_ID and BATCH_UUID request.
 */
package jex.agent.batch.client.agent;

import static jex.agent.batch.client.BatchTestSupport.batch;
import static jex.agent.batch.client.BatchTestSupport.waitFor;
import static jex.agent.batch.client.BatchTestSupport.waitReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import jex.agent.batch.client.JexBatchTaskUtil;
import jex.agent.batch.client.SampleTask;
import jex.agent.batch.client.execute.JexSubBatchTaskInfoManager;
import jex.exception.JexBIZException;
import jex.json.JSONObject;

public class JexBatchClient_AgentTest {

  private final JexBatchClient_Agent _agent = new JexBatchClient_Agent();

  private static JSONObject ids(String batchId, String uuid) {
    JSONObject json = new JSONObject();
    json.put("BATCH_ID", batchId);
    json.put("BATCH_UUID", uuid);
    return json;
  }

  private static JSONObject start(JSONObject input, String taskId) throws Exception {
    JexBatchTaskUtil.performBatch(input);
    waitFor(taskId + ".info");
    return input;
  }

  @Test
  public void stateOfARunningBatchThenItsKeptEndReportThenNothing() throws Exception {
    String uuid = start(batch("B4", "N", "T4:run:{\"WAIT\":\"600\"}"), "T4").getString("BATCH_UUID");
    // While the batch runs, the state is RUNNABLE with its UUID; a UUID that does not match yields
    // an empty BATCH_ID.
    JSONObject state = _agent.getBatchStateInfo(ids("B4", uuid));
    assertEquals("RUNNABLE", state.getString("ST_CD"));
    assertEquals(uuid, state.getString("BATCH_UUID"));
    assertEquals("", _agent.getBatchStateInfo(ids("B4", "other")).getString("BATCH_ID"));
    // Once the batch is no longer registered, the first state query returns the kept end report. A
    // second query returns only one field, an empty BATCH_ID, so the kept report is handed out
    // only once.
    while (JexBatchTaskUtil.getBatchClientInfo("B4") != null) {
      Thread.sleep(20);
    }
    state = _agent.getBatchStateInfo(ids("B4", uuid));
    assertEquals("WAITING", state.getString("ST_CD"));
    assertEquals("0000", state.getString("RSLT_CD"));
    state = _agent.getBatchStateInfo(ids("B4", uuid));
    assertEquals(1, state.size());
    assertEquals("", state.getString("BATCH_ID"));
  }

  @Test
  public void stopOrForcedStopEndsTheBatchAfterTheRunningTaskAndAnUnknownIdIsAnError() throws Exception {
    JSONObject input = start(batch("B5", "N", "T5:run:{\"WAIT\":\"10000\"}", "T5b:run"), "T5");
    // A null UUID stops B5 by its id. The running task ends its wait early with stopped TRUE, T5b
    // never runs and the result is STOP.
    assertTrue(_agent.stopBatch(ids("B5", null)).isEmpty());
    JSONObject report = waitReport(input.getString("BATCH_UUID"));
    assertEquals("STOP", report.getString("RSLT_CD"));
    assertEquals(Boolean.TRUE, SampleTask.SEEN.get("T5.stopped"));
    assertFalse(SampleTask.CALLS.contains("T5b"));
    try {
      // Once B5 has ended, stopping it again throws BAT0002.
      _agent.stopBatch(ids("B5", null));
      fail();
    } catch (JexBIZException e) {
      assertEquals("BAT0002", e.getCode());
    }
    input = start(batch("B5F", "N", "T5F:run:{\"WAIT\":\"10000\"}"), "T5F");
    JSONObject force = ids("B5F", null);
    // FORCE_STP_YN Y raises the force-stop flag, which the task records as T5F.forced.
    force.put("FORCE_STP_YN", "Y");
    _agent.stopBatch(force);
    assertEquals("STOP", waitReport(input.getString("BATCH_UUID")).getString("RSLT_CD"));
    assertEquals(Boolean.TRUE, SampleTask.SEEN.get("T5F.forced"));
  }

  @Test
  public void traceShowsTheRunnerAndSubBatchStacksOrEveryThread() throws Exception {
    JexSubBatchTaskInfoManager.makeBatchTaskInfo("SUB7", SampleTask.class.getName(), "run");
    // T7 runs SUB7 for 1.5 s on one sub thread, then waits a further 1.5 s itself.
    JSONObject input = batch("B7", "N", "T7:run:{\"SUB\":\"SUB7\",\"SUB_WAIT\":\"1500\",\"WAIT\":\"1500\"}");
    input.put("SUB_THRD_CNT", "1");
    start(input, "T7");
    String trace = "";
    // Polls up to 100 times, 20 ms apart, until the trace shows the sub batch thread.
    for (int i = 0; i < 100 && !trace.contains("SubBatch [0]"); i++) {
      Thread.sleep(20);
      trace = _agent.getBatchTrace(ids("B7", null)).getString("RSLT_MSG");
    }
    // The quoted thread names end in ::B7 for the runner and ::B7::SUB7 for the sub batch;
    // SampleTask.run must appear in both stacks.
    assertTrue(trace, trace.contains("::B7\""));
    assertTrue(trace, trace.contains("SubBatch [0]"));
    assertTrue(trace, trace.contains("::B7::SUB7\""));
    assertTrue(trace, trace.indexOf("SampleTask.run") != trace.lastIndexOf("SampleTask.run"));
    // An empty batch id traces every thread, including the test's own thread.
    String all = _agent.getBatchTrace(ids("", null)).getString("RSLT_MSG");
    assertTrue(all.contains("\"" + Thread.currentThread().getName() + "\""));
    waitReport(input.getString("BATCH_UUID"));
  }

  @Test
  public void destroyWaitsUntilNoBatchRuns() throws Exception {
    start(batch("B11", "N", "T11:run:{\"WAIT\":\"500\"}"), "T11");
    // destroy returns only when no batch executes; T11 ended because its time ran out, not because
    // it was stopped.
    _agent.destroy();
    assertEquals(0, JexBatchTaskUtil.getExecuteSize());
    assertEquals(Boolean.FALSE, SampleTask.SEEN.get("T11.stopped"));
  }
}
