/*
 * Runs batch B14 in this JVM and checks that the batch info a running task gets from
 * BatchClientUtil carries this batch's id and the UUID generated for this run.
 */
package jex.agent.batch.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jex.agent.batch.client.data.JexBatchInfo;
import jex.json.JSONObject;

public class BatchClientUtilTest {

  @Test
  public void aRunningTaskSeesItsBatchInfo() throws Exception {
    JSONObject input = BatchTestSupport.batch("B14", "N", "T1:run");
    BatchTestSupport.run(input);
    JexBatchInfo info = (JexBatchInfo) SampleTask.SEEN.get("T1.info");
    assertEquals("B14", info.getId());
    assertEquals(input.getString("BATCH_UUID"), info.getBatchUUId());
  }
}
