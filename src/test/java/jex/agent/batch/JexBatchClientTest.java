/*
 * Runs the batch client's main class in a JVM of its own against a FakeServer and checks the lines
 * the client sends. The first test answers BS001 with one task record. It then expects a CONNECT
 * line carrying the box id, a BS001 line carrying the agent id and a BS003 state line with queue,
 * thread and memory fields. It also expects that record to be written to a property file under the
 * client's home. The second test turns redeploy on and adds a jar to a class-path directory, then
 * expects a BS004 RESTART line and an exit code of 0.
 */
package jex.agent.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import jex.agent.batch.client.ChildClient;
import jex.agent.batch.client.FakeServer;
import jex.agent.batch.client.SampleTask;
import jex.json.JSONObject;
import jex.util.JexProperties;

public class JexBatchClientTest {

  private static final String MAIN = JexBatchClient.class.getName();

  @Test
  public void theClientStartsItsServiceSyncsTheTasksAndReportsItsState() throws Exception {
    File home = new File("target/child-home-1");
    try (FakeServer server = new FakeServer()) {
      // The BS001 reply lists one task, SUBX, whose class is SampleTask; the client is expected to
      // store it as batch/taskInfo/SUBX.prop under its home.
      server.replies.put("BS001", JSONObject.fromObject("{\"REC\":[{\"TASK_ID\":\"SUBX\",\"CLS_NM\":\""
          + SampleTask.class.getName() + "\",\"MTHD_NM\":\"run\"}]}"));
      // ChildClient passes -DJEX.agent.box=BOX and -DJEX.agent.id=AGENT, which is why CONNECT and
      // BS001 must echo back BOX and AGENT.
      Process client = ChildClient.java(home, server.getPort(), ChildClient.CLASS_PATH, MAIN).start();
      try {
        assertEquals("BOX", server.next("CONNECT").getString("BOX_ID"));
        assertEquals("AGENT", server.next("BS001").getString("AGENT_ID"));
        JSONObject state = server.next("BS003");
        for (String key : new String[] { "JOB_QUE_CNT", "JOB_THD_CNT", "JOB_THD_IDL_CNT", "TMEM", "FMEM" }) {
          assertNotNull(key, state.get(key));
        }
        JexProperties prop = new JexProperties();
        prop.load(new File(home, "batch/taskInfo/SUBX.prop"));
        assertEquals(SampleTask.class.getName(), prop.getProperty(null, "CLS_NM"));
      } finally {
        // Waiting after destroy makes sure the child has exited before the server is closed at the
        // end of the try block.
        client.destroy();
        client.waitFor();
      }
    }
  }

  @Test
  public void aNewModuleOnTheClassPathSendsRestartAndTheClientStartsAgain() throws Exception {
    File home = new File("target/child-home-9").getAbsoluteFile();
    File lib = new File(home, "lib");
    lib.mkdirs();
    // A new.jar left from an earlier run is removed, so the jar written later is one that was not
    // there when the client started.
    new File(lib, "new.jar").delete();
    try (FakeServer server = new FakeServer()) {
      Process client = ChildClient.java(home, server.getPort(),
          ChildClient.CLASS_PATH + File.pathSeparator + lib, "-DJEX.batch.redeploy=true", MAIN).start();
      try {
        server.next("CONNECT");
        server.next("BS003");
        Thread.sleep(500);
        Files.write(new File(lib, "new.jar").toPath(), new byte[] { 1 });
        assertEquals("RESTART", server.next("BS004").getString("STATE"));
        // The restart must make the first client exit within 20 s and with code 0.
        assertTrue(client.waitFor(20, TimeUnit.SECONDS));
        assertEquals(0, client.exitValue());
      } finally {
        client.destroy();
        // the client started again by the restart
        ProcessHandle.allProcesses().filter(p -> p.info().arguments().map(
            a -> String.join(" ", a).contains("-Djex.home=" + home)).orElse(false)).forEach(ProcessHandle::destroy);
      }
    }
  }
}
