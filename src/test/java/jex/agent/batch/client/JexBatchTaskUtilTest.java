/*
 * Runs batches with SampleTask in this JVM through JexBatchTaskUtil and JexBatchClient_Agent, then
 * reads the end report each batch leaves in lost data. The tests cover task order and summed
 * counts and messages. They also cover how thrown exceptions, error results and stop commands set
 * RSLT_CD and BAT_SCH_CMD, and the effect of ERR_NEXT_EXEC_YN. Further tests check that a second
 * run of a running batch id and an unknown task class are refused, and that a sub batch runs under
 * its parent.
 */
package jex.agent.batch.client;

import static jex.agent.batch.client.BatchTestSupport.batch;
import static jex.agent.batch.client.BatchTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import jex.agent.batch.client.agent.JexBatchClient_Agent;
import jex.agent.batch.client.data.JexBatchInfo;
import jex.agent.batch.client.execute.JexSubBatchTaskInfoManager;
import jex.batch.common.util.JexBatchUtil;
import jex.exception.JexException;
import jex.json.JSONObject;

public class JexBatchTaskUtilTest {

  @Test
  public void runsTheTasksInOrderAndReportsTheirSummedResult() throws Throwable {
    JSONObject input = batch("B2", "N", "T1:run:{\"COUNT\":3,\"MSG\":\"one\"}", "T2:run");
    // INPUT as JSON text (T1) or as the JSONObject of a BC001 line, a nested value in it (T2)
    ((JSONObject) input.getJSONArray("TASK_INF").get(1)).put("INPUT",
        JSONObject.fromObject("{\"COUNT\":\"5\",\"MSG\":{\"A\":\"x\",\"L\":[1,2]}}"));
    SampleTask.CALLS.clear();
    // An empty reply means the batch was accepted; it runs on while the test waits for its report.
    assertTrue(new JexBatchClient_Agent().startBatch(input).isEmpty());
    JSONObject report = BatchTestSupport.waitReport(input.getString("BATCH_UUID"));
    assertEquals(Arrays.asList("T1", "T2"), SampleTask.CALLS);
    assertEquals("0000", report.getString("RSLT_CD"));
    assertEquals("WAITING", report.getString("ST_CD"));
    // T1 has COUNT 3, giving total 3, success 2 and error 1; T2 has COUNT 5, giving 5, 4 and 1;
    // the report sums these to 8, 6 and 2.
    assertEquals("8", report.getString("TOTL_NCNT"));
    assertEquals("6", report.getString("SCSS_NCNT"));
    assertEquals("2", report.getString("ERR_NCNT"));
    // Each task adds its id and message; T2's nested MSG object shows up as JSON text.
    assertEquals("T1:one\n\nT2:{\"A\":\"x\",\"L\":[1,2]}\n", report.getString("RSLT_MSG"));
  }

  @Test
  public void aThrownExceptionEndsTheBatchWithItsCodeOrTheGeneralOne() throws Exception {
    JSONObject report = run(batch("B2E", "N", "T1:throwJexException", "T2:run"));
    // A JexException's own code becomes RSLT_CD, and T2 never runs.
    assertEquals("E002", report.getString("RSLT_CD"));
    assertEquals(Arrays.asList("T1"), SampleTask.CALLS);
    report = run(batch("B2E", "N", "T1:throwOther", "T2:run"));
    // Any other exception gives the general code JEXS0000000, with the exception's message kept in
    // RSLT_MSG.
    assertEquals("JEXS0000000", report.getString("RSLT_CD"));
    assertTrue(report.getString("RSLT_MSG").contains("other"));
  }

  @Test
  public void aSecondRunOfARunningBatchFailsWhileTheFirstGoesOn() throws Exception {
    JSONObject first = batch("B2D", "N", "T2D:run:{\"WAIT\":\"2000\"}");
    // The first run waits 2 s; waiting for T2D.info ensures it is running before the second run of
    // B2D starts.
    JexBatchTaskUtil.performBatch(first);
    BatchTestSupport.waitFor("T2D.info");
    JSONObject second = run(batch("B2D", "N", "T1:run"));
    // The second run fails with JEXS0000000, while the registered info keeps the first run's UUID
    // and the first run still ends with 0000.
    assertEquals("JEXS0000000", second.getString("RSLT_CD"));
    assertEquals(first.getString("BATCH_UUID"),
        JexBatchTaskUtil.getBatchClientInfo("B2D").getBatchUUId());
    assertEquals("0000", BatchTestSupport.waitReport(first.getString("BATCH_UUID")).getString("RSLT_CD"));
  }

  @Test
  public void anUnknownTaskClassIsRefused() {
    JSONObject input = batch("B2C", "N", "T1:run");
    ((JSONObject) input.getJSONArray("TASK_INF").get(0)).put("CLS_NM", "no.such.Task");
    try {
      JexBatchTaskUtil.performBatch(input);
      fail();
    } catch (JexException e) {
      // An unknown class is refused by performBatch at once, so no report is left to wait for.
      assertEquals("JEXS0000000", e.getCode());
    }
  }

  @Test
  public void anErrorResultEndsTheBatchWithItsCodeUnlessErrNextExecIsSet() throws Exception {
    JSONObject report = run(batch("B2T", "N", "T1:errorResult", "T2:run"));
    // With ERR_NEXT_EXEC_YN N, the error result's code and message end the batch after T1.
    assertEquals("E001", report.getString("RSLT_CD"));
    assertEquals("bad row", report.getString("RSLT_MSG"));
    assertEquals(Arrays.asList("T1"), SampleTask.CALLS);
    report = run(batch("B2T", "N", "T1:errorResult:{\"TRACE\":\"Y\"}", "T2:run"));
    assertEquals("E001", report.getString("RSLT_CD"));
    // When the task also sets a throwable, the message starts with "bad row::" followed by more
    // text.
    assertTrue(report.getString("RSLT_MSG").startsWith("bad row::"));
    assertEquals(Arrays.asList("T1"), SampleTask.CALLS);
    // With ERR_NEXT_EXEC_YN Y, T2 still runs after T1's error, yet RSLT_CD keeps E001.
    report = run(batch("B2T", "Y", "T1:errorResult:{\"TRACE\":\"Y\"}", "T2:run"));
    assertEquals(Arrays.asList("T1", "T2"), SampleTask.CALLS);
    assertEquals("E001", report.getString("RSLT_CD"));
  }

  @Test
  public void aStopCommandOrAStopControlMessageSetsTheScheduleCommand() throws Exception {
    JSONObject report = run(batch("B2S", "N", "T1:stopCommand", "T2:run"));
    // A stop command without a code sets BAT_SCH_CMD to STP but keeps the result 0000, and T2
    // still runs.
    assertEquals("STP", report.getString("BAT_SCH_CMD"));
    assertEquals("0000", report.getString("RSLT_CD"));
    assertEquals(Arrays.asList("T1", "T2"), SampleTask.CALLS);
    report = run(batch("B2S", "N", "T1:controlStop"));
    assertEquals("STP", report.getString("BAT_SCH_CMD"));
    // A stop command with code E003 ends the batch at T1 with that code and still sets STP.
    report = run(batch("B2S", "N", "T1:stopCommand:{\"CODE\":\"E003\"}", "T2:run"));
    assertEquals("E003", report.getString("RSLT_CD"));
    assertEquals("STP", report.getString("BAT_SCH_CMD"));
    assertEquals(Arrays.asList("T1"), SampleTask.CALLS);
  }

  @Test
  public void aSubBatchRunsItsTaskUnderTheParentWhichWaitsForIt() throws Exception {
    // Registers SUB3 as SampleTask.run, so a task can call it as a sub batch.
    JexSubBatchTaskInfoManager.makeBatchTaskInfo("SUB3", SampleTask.class.getName(), "run");
    // T3 calls SUB3, which waits 500 ms; T3b calls NO_SUCH, and SampleTask records the resulting
    // JexException code under T3b.error.
    JSONObject input = batch("B3", "N", "T3:run:{\"SUB\":\"SUB3\",\"SUB_WAIT\":\"500\"}",
        "T3b:run:{\"SUB\":\"NO_SUCH\"}");
    input.put("SUB_THRD_CNT", "1");
    SampleTask.CALLS.clear();
    JexBatchTaskUtil.performBatch(input);
    BatchTestSupport.waitFor("SUB3.info");
    // While SUB3 runs, the parent's state lists it as a sub record.
    JSONObject state = new JexBatchClient_Agent().getBatchStateInfo(input);
    assertEquals("SUB3", JexBatchUtil.getSubRecord(state).getJSONObject(0).getString("BATCH_ID"));
    JSONObject report = BatchTestSupport.waitReport(input.getString("BATCH_UUID"));
    assertEquals(Arrays.asList("T3", "SUB3", "T3b"), SampleTask.CALLS);
    assertEquals("BAT0000", SampleTask.SEEN.get("T3b.error"));
    JexBatchInfo sub = (JexBatchInfo) SampleTask.SEEN.get("SUB3.info");
    JSONObject subReport = BatchTestSupport.waitReport(sub.getBatchUUId());
    assertEquals(input.getString("BATCH_UUID"), subReport.getString("PRNT_UUID"));
    // SUB3's wait ended because its time ran out, not because it was stopped.
    assertEquals(Boolean.FALSE, SampleTask.SEEN.get("SUB3.stopped"));
    assertEquals("0000", report.getString("RSLT_CD"));
    // The parent ends no earlier than its sub batch, which shows that it waited for it.
    assertTrue(Long.parseLong(report.getString("BATCH_END_DTM")) >= Long.parseLong(subReport.getString("BATCH_END_DTM")));
  }
}
