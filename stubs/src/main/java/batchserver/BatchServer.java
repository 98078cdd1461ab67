// Stand-in for the batch management server: prints the agent's reports and sends it the commands typed on standard input.
package batchserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import jex.agent.JexAgentUtil;
import jex.json.JSONObject;
import jex.resource.net.socket.JexSocketReader;
import jex.sys.TaskUtil;
import jex.util.DomainUtil;

/**
 * BatchServer <port> <tasks.json>: listens on loopback. An AGENT/CONNECT line makes its
 * connection the agent's command connection; every other line is a report, printed and answered
 * (BS001 with tasks.json). Each line typed, "<WORK_ID> <json>", is sent to the agent as a command.
 */
public class BatchServer {

  private static String _strTasks = null;
  /** the agent's command connection and its CONNECT line */
  private static JexSocketReader _agent = null;
  private static JSONObject _agentInfo = null;

  public static void main(String[] args) throws Exception {
    _strTasks = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
    final ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50,
        InetAddress.getLoopbackAddress());
    System.out.println("batch server on " + server.getLocalSocketAddress());
    Thread acceptor = new Thread(() -> {
      while (true) {
        try {
          Socket socket = server.accept();
          new Thread(() -> serve(socket)).start();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    });
    acceptor.start();
    BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    String strLine;
    while ((strLine = input.readLine()) != null) {
      if (!strLine.trim().isEmpty()) {
        command(strLine.trim());
      }
    }
  }

  private static void serve(Socket socket) {
    try {
      JexSocketReader reader = new JexSocketReader(socket);
      while (true) {
        String strLine = reader.readLine();
        JSONObject request = JSONObject.fromObject(strLine);
        if ("AGENT".equals(request.getString("SVC_ID")) && "CONNECT".equals(request.getString("WORK_ID"))) {
          synchronized (BatchServer.class) {
            _agent = reader;
            _agentInfo = request;
          }
          System.out.println("agent " + JexAgentUtil.getBoxId(request) + "/" + JexAgentUtil.getAgentId(request) + " connected");
          return;
        }
        System.out.println(request.getString("WORK_ID") + " " + strLine);
        JexAgentUtil.sendData(reader, "BS001".equals(request.getString("WORK_ID"))
            ? JSONObject.fromObject(_strTasks) : new JSONObject());
      }
    } catch (IOException e) {
      // the report connection has ended
    }
  }

  private static synchronized void command(String line) {
    int nSpace = line.indexOf(' ');
    String strWork = nSpace < 0 ? line : line.substring(0, nSpace);
    try {
      JSONObject command = JSONObject.fromObject(nSpace < 0 ? "{}" : line.substring(nSpace + 1));
      if (_agent == null) {
        System.out.println("no agent connected");
        return;
      }
      command.put("SVC_ID", "JEXBATCH");
      command.put("WORK_ID", strWork);
      command.put("BOX_ID", JexAgentUtil.getBoxId(_agentInfo));
      command.put("AGENT_ID", JexAgentUtil.getAgentId(_agentInfo));
      if ("BC001".equals(strWork) && command.get("BATCH_UUID") == null) {
        command.put("BATCH_UUID", TaskUtil.makeUUID("BAT"));
      }
      JexAgentUtil.sendData(_agent, command);
      System.out.println("reply " + strWork + " " + DomainUtil.toJSONString(JexAgentUtil.toJSON(_agent)));
    } catch (IOException e) {
      System.out.println("agent disconnected: " + e.getMessage());
      _agent = null;
    } catch (IllegalArgumentException e) {
      System.out.println("not a command: " + e.getMessage());
    }
  }
}
