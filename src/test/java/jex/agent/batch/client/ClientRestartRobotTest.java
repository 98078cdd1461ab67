/*
 * Checks the BC004 restart command sent to a client in a child JVM, and the ClientRestartRobot
 * main run from the command line. Each run writes a shell under its own home. The restart shell
 * records gid, sid and the time in milliseconds to robot.out, which shows both which box and agent
 * ids reached the shell and when it ran. Comparing that time with the end time of a 7 s batch
 * shows whether a forced restart ran before the batch ended and an unforced one after it.
 */
package jex.agent.batch.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import jex.agent.batch.JexBatchClient;
import jex.json.JSONObject;

public class ClientRestartRobotTest {

  @Test
  public void restartRequestRunsTheRestartShellWithBoxAndAgentIdThenExits() throws Exception {
    // forced: 5 s after the request, while the batch runs on; else once the batch has ended
    assertTrue(restartWhileABatchRuns("Y") < 0);
    assertTrue(restartWhileABatchRuns("N") >= 0);
  }

  /** The time the restart shell ran less the end time of a batch that ran for 7 s. */
  private long restartWhileABatchRuns(String force) throws Exception {
    // The force flag is part of the home directory name, so the Y and N runs keep separate shells
    // and robot.out files.
    File home = ChildClient.shell(new File("target/child-home-6" + force).getAbsoluteFile(), "call_robot",
        "echo \"$gid $sid $(date +%s%3N)\" > \"$(dirname \"$0\")/../robot.out\"\n");
    File out = new File(home, "robot.out");
    // A robot.out left by an earlier run is removed, so the file read later can only come from
    // this run.
    out.delete();
    try (FakeServer server = new FakeServer()) {
      Process client = ChildClient.java(home, server.getPort(), ChildClient.CLASS_PATH,
          JexBatchClient.class.getName()).start();
      try {
        server.next("CONNECT");
        JSONObject batch = BatchTestSupport.batch("B6", "N", "T6:run:{\"WAIT\":\"7000\"}");
        batch.put("SVC_ID", "JEXBATCH");
        batch.put("WORK_ID", "BC001");
        // An empty reply means the client accepted the BC001 batch command.
        assertTrue(server.command(batch).isEmpty());
        JSONObject command = JSONObject.fromObject("{\"SVC_ID\":\"JEXBATCH\",\"WORK_ID\":\"BC004\","
            + "\"BOX_ID\":\"G6\",\"AGENT_ID\":\"S6\",\"FORCE_STP_YN\":\"" + force + "\"}");
        assertTrue(server.command(command).isEmpty());
        assertTrue(client.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, client.exitValue());
        String[] robot = new String(Files.readAllBytes(out.toPath())).trim().split(" ");
        assertEquals("G6 S6", robot[0] + " " + robot[1]);
        server.next("BS002");
        // The first BS002 line is passed over, and the end time is read from the second one.
        return Long.parseLong(robot[2]) - Long.parseLong(server.next("BS002").getString("BATCH_END_DTM"));
      } finally {
        client.destroy();
      }
    }
  }

  @Test
  public void theRobotFromTheCommandLineRunsTheShellAndExitsWithIt() throws Exception {
    File home = ChildClient.shell(new File("target/child-home-10").getAbsoluteFile(), "ok_robot",
        "echo \"gid=$gid sid=$sid\"\n");
    // Port 0 is passed because this run needs no server; the arguments are the shell name followed
    // by the gid and sid values the shell echoes.
    Process robot = ChildClient.java(home, 0, ChildClient.CLASS_PATH, ClientRestartRobot.class.getName(),
        "ok_robot", "G10", "S10").start();
    String output = new String(robot.getInputStream().readAllBytes());
    assertTrue(robot.waitFor(30, TimeUnit.SECONDS));
    assertEquals(0, robot.exitValue());
    assertTrue(output, output.contains("[0]"));
    assertTrue(output, output.contains("gid=G10 sid=S10"));
  }
}
