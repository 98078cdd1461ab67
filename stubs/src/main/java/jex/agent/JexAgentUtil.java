// Stand-in for the framework's agent protocol utility: one JSON object a line.
package jex.agent;

import java.io.IOException;

import jex.json.JSONObject;
import jex.resource.net.socket.JexSocketReader;
import jex.sys.JexSystem;
import jex.util.DomainUtil;
import jex.util.StringUtil;

public class JexAgentUtil {

  /**
   * A request of that service and work, from this agent (JEX.agent.box, JEX.agent.id).
   */
  public static JSONObject createJSON(String svc, String work) {
    JSONObject json = new JSONObject();
    json.put("SVC_ID", svc);
    json.put("WORK_ID", work);
    json.put("BOX_ID", JexSystem.getProperty("JEX.agent.box"));
    json.put("AGENT_ID", JexSystem.getProperty("JEX.agent.id"));
    return json;
  }

  public static void sendData(JexSocketReader reader, JSONObject json) throws IOException {
    reader.writeLine(DomainUtil.toJSONString(json));
  }

  public static JSONObject toJSON(JexSocketReader reader) throws IOException {
    return JSONObject.fromObject(reader.readLine());
  }

  public static boolean isError(JSONObject json) {
    return !StringUtil.isBlank(getErrorCode(json));
  }

  public static String getErrorCode(JSONObject json) {
    return json.getString("ERR_CD");
  }

  public static String getErrorMessage(JSONObject json) {
    return json.getString("ERR_MSG");
  }

  public static String getBoxId(JSONObject json) {
    return json.getString("BOX_ID");
  }

  public static String getAgentId(JSONObject json) {
    return json.getString("AGENT_ID");
  }
}
