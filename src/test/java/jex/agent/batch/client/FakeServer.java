package jex.agent.batch.client;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import jex.agent.JexAgentUtil;
import jex.json.JSONObject;
import jex.resource.net.socket.JexSocketReader;

/**
 * A loopback server for the tests on a port it picks: keeps every line the agent sends and answers
 * it with the reply set for its WORK_ID ({} otherwise).
 */
public class FakeServer implements Closeable {

  public final Map<String, JSONObject> replies = new ConcurrentHashMap<String, JSONObject>();
  private final List<JSONObject> _received = new Vector<JSONObject>();
  /** the agent's command connection */
  private JexSocketReader _agent = null;
  private final ServerSocket _server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

  public FakeServer() throws IOException {
    Thread acceptor = new Thread(() -> {
      try {
        while (true) {
          JexSocketReader reader = new JexSocketReader(_server.accept());
          new Thread(() -> answer(reader)).start();
        }
      } catch (IOException e) {
        // closed
      }
    });
    acceptor.setDaemon(true);
    acceptor.start();
  }

  public int getPort() {
    return _server.getLocalPort();
  }

  /** Points this JVM's agent at the server. */
  public FakeServer use() {
    System.setProperty("JEX.agent.host", "localhost");
    System.setProperty("JEX.agent.port", String.valueOf(getPort()));
    return this;
  }

  private void answer(JexSocketReader reader) {
    try {
      while (true) {
        JSONObject request = JexAgentUtil.toJSON(reader);
        _received.add(request);
        if ("CONNECT".equals(request.getString("WORK_ID"))) {
          _agent = reader;
          return;
        }
        JexAgentUtil.sendData(reader, replies.getOrDefault(request.getString("WORK_ID"), new JSONObject()));
      }
    } catch (IOException e) {
      // the agent has closed
    }
  }

  /** The first line of that WORK_ID not taken yet, waited for up to 20 s. */
  public JSONObject next(String workId) throws InterruptedException {
    for (int i = 0; i < 1000; i++) {
      synchronized (_received) {
        for (Iterator<JSONObject> it = _received.iterator(); it.hasNext();) {
          JSONObject json = it.next();
          if (workId.equals(json.getString("WORK_ID"))) {
            it.remove();
            return json;
          }
        }
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no " + workId);
  }

  /** Sends a command to the connected agent and returns its reply. */
  public JSONObject command(JSONObject command) throws IOException {
    JexAgentUtil.sendData(_agent, command);
    return JexAgentUtil.toJSON(_agent);
  }

  @Override
  public void close() throws IOException {
    System.clearProperty("JEX.agent.port");
    _server.close();
  }
}
