/*
 * First makes every BS002 reply an error, so batch B8's end report is refused and kept as a
 * BATCH_STATE_<uuid>.json file under the lost-data save path. It then starts batch B1, which runs
 * for 1 s, and a state manager thread. The manager's first BS003 line must list the running batch.
 * Within at most four further BS003 lines the kept report must arrive, after which lost data no
 * longer holds it.
 */
package jex.agent.batch.client;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import jex.agent.batch.client.data.JexBatchInfoLostData;
import jex.json.JSONArray;
import jex.json.JSONObject;

public class JexBatchClientStateManagerTest {

  @Test
  public void aRunningBatchIsReportedAndARefusedEndReportIsKeptAndResentOnceTheServerAnswers() throws Exception {
    try (FakeServer server = new FakeServer().use()) {
      server.replies.put("BS002", JSONObject.fromObject("{\"ERR_CD\":\"E\",\"ERR_MSG\":\"refused\"}"));
      JSONObject input = BatchTestSupport.batch("B8", "N", "T8:run");
      String uuid = input.getString("BATCH_UUID");
      JexBatchTaskUtil.performBatch(input);
      File kept = new File(JexBatchInfoLostData.getInstance().getSavePath(), "BATCH_STATE_" + uuid + ".json");
      // Waits up to about 10 s, 500 polls of 20 ms, for the refused report to be written to disk.
      for (int i = 0; i < 500 && !kept.exists(); i++) {
        Thread.sleep(20);
      }
      assertTrue(kept.exists());
      JSONObject running = BatchTestSupport.batch("B1", "N", "T1R:run:{\"WAIT\":\"1000\"}");
      JexBatchTaskUtil.performBatch(running);
      // Waiting until T1R has recorded its info ensures B1 is running before the manager starts,
      // so the first BS003 can list it.
      BatchTestSupport.waitFor("T1R.info");
      JexBatchClientStateManager manager = new JexBatchClientStateManager();
      manager.start();
      try {
        JSONArray records = server.next("BS003").getJSONArray("REC");
        assertTrue(records.toString().contains(running.getString("BATCH_UUID")));
        // the kept report comes in the same 10 s cycle, ten records a BS003
        boolean sent = false;
        for (int i = 0; i < 4 && !sent; i++) {
          records = server.next("BS003").getJSONArray("REC");
          sent = records != null && records.toString().contains(uuid);
        }
        assertTrue(sent);
        assertNull(JexBatchInfoLostData.getInstance().get(uuid));
      } finally {
        // The manager is stopped, interrupted and joined for up to 5 s; the isAlive check
        // afterwards shows that the thread really ended.
        manager.stopManager();
        manager.interrupt();
        manager.join(5000);
      }
      assertTrue(!manager.isAlive());
    }
  }
}
