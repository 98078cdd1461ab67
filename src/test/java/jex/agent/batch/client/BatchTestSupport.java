/*
 * Helpers shared by the in-JVM batch tests. batch builds the input; run clears SampleTask.CALLS,
 * starts the batch and then polls lost data for its report; waitFor polls SampleTask.SEEN for a
 * key that a task records once it runs.
 */
package jex.agent.batch.client;

import jex.agent.batch.client.data.JexBatchInfoLostData;
import jex.json.JSONArray;
import jex.json.JSONObject;

/**
 * Builds BC001 input for SampleTask and waits for a batch's end report, which is kept as lost
 * data while no server listens.
 */
public class BatchTestSupport {

  /** tasks: "TASK_ID:method:INPUT json" each */
  public static JSONObject batch(String batchId, String errNext, String... tasks) {
    JSONObject input = new JSONObject();
    input.put("BATCH_ID", batchId);
    // The nanoTime suffix gives each call a fresh UUID, so repeated runs of one batch id leave
    // separate reports.
    input.put("BATCH_UUID", "U-" + batchId + "-" + System.nanoTime());
    input.put("BATCH_GRP_ID", "G1");
    input.put("ERR_NEXT_EXEC_YN", errNext);
    JSONArray list = new JSONArray();
    for (String task : tasks) {
      // A limit of 3 keeps any colons inside the JSON input, e.g. "T1:run:{\"A\":\"x:y\"}" splits
      // into T1, run and {"A":"x:y"}.
      String[] part = task.split(":", 3);
      JSONObject info = new JSONObject();
      info.put("TASK_ID", part[0]);
      info.put("CLS_NM", SampleTask.class.getName());
      info.put("MTHD_NM", part[1]);
      info.put("INPUT", part.length > 2 ? part[2] : "{}");
      list.add(info);
    }
    input.put("TASK_INF", list);
    return input;
  }

  public static JSONObject waitReport(String uuid) throws InterruptedException {
    // Polls 500 times with 20 ms between polls, about 10 s, before failing with an AssertionError.
    for (int i = 0; i < 500; i++) {
      JSONObject report = JexBatchInfoLostData.getInstance().get(uuid);
      if (report != null) {
        return report;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no end report for " + uuid);
  }

  public static JSONObject run(JSONObject input) throws Exception {
    SampleTask.CALLS.clear();
    JexBatchTaskUtil.performBatch(input);
    return waitReport(input.getString("BATCH_UUID"));
  }

  /**
   * Unlike waitReport, this returns quietly after about 10 s even if the key never appears, so the
   * caller's later asserts are what fail.
   */
  public static void waitFor(String key) throws InterruptedException {
    for (int i = 0; i < 500 && !SampleTask.SEEN.containsKey(key); i++) {
      Thread.sleep(20);
    }
  }
}
