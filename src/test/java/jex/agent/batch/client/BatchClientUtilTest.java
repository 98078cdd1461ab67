package jex.agent.batch.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import jex.agent.batch.client.data.JexBatchInfo;
import jex.data.JexData;
import jex.json.JSONObject;

public class BatchClientUtilTest {

  @Test
  public void aRunningTaskSeesItsBatchInfoAndTheThreadForgetsItAfterwards() throws Exception {
    JSONObject input = BatchTestSupport.batch("B14", "N", "T1:run");
    BatchTestSupport.run(input);
    JexBatchInfo info = (JexBatchInfo) SampleTask.SEEN.get("T1.info");
    assertEquals("B14", info.getId());
    assertEquals(input.getString("BATCH_UUID"), info.getBatchUUId());
    assertNull(BatchClientUtil.getJexBatchInfo());
  }

  @Test
  public void resultMessageAndSubDataAndStateJson() {
    JexData data = BatchClientUtil.createSubData("SUB1");
    assertEquals("SUB1", data._getId());
    BatchClientUtil.setResultMessage(data, "done");
    BatchClientUtil.setResultMessage(data, null);
    assertEquals("done", BatchClientUtil.getResultMessage(data));

    JexBatchInfo parent = new JexBatchInfo(null, "G", "UP", "P", false, -1, new java.util.ArrayList<>());
    JexBatchInfo sub = new JexBatchInfo(parent, "G", "US", "S", false, -1, new java.util.ArrayList<>());
    JSONObject json = BatchClientUtil.toJSONData(sub);
    assertEquals("UP", json.getString("PRNT_UUID"));
    assertEquals("S", json.getString("BATCH_ID"));
    assertEquals("NEW", json.getString("ST_CD"));
    assertEquals("0000", json.getString("RSLT_CD"));
    assertNull(json.get("RSLT_MSG"));
  }
}
