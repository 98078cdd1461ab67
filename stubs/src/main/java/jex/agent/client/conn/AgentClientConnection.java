// Stand-in for the framework's agent connection: one request and its reply on a connection of its own.
package jex.agent.client.conn;

import java.io.IOException;

import jex.agent.JexAgentUtil;
import jex.agent.client.AgentClient;
import jex.json.JSONObject;
import jex.resource.net.socket.JexSocketReader;

public class AgentClientConnection {

  public static AgentClientConnection createConnection() {
    return new AgentClientConnection();
  }

  public JSONObject execute(JSONObject request) throws IOException {
    JexSocketReader reader = AgentClient.getInstance().createSocketReader();
    try {
      JexAgentUtil.sendData(reader, request);
      return JexAgentUtil.toJSON(reader);
    } finally {
      reader.close();
    }
  }
}
