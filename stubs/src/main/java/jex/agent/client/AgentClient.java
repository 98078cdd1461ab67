// Stand-in for the framework's agent client: starts the agent services and answers the server's commands.
package jex.agent.client;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import jex.agent.JexAgentUtil;
import jex.agent.annotation.JexAgentService;
import jex.agent.annotation.JexAgentWork;
import jex.agent.service.IAgentService;
import jex.exception.IJexExceptionInfo;
import jex.json.JSONObject;
import jex.resource.net.socket.JexSocketReader;
import jex.sys.JexSystem;
import jex.util.JexUtil;

public class AgentClient implements Runnable {

  private static final AgentClient _instance = new AgentClient();

  private List<IAgentService> _listService = new ArrayList<IAgentService>();

  public static AgentClient getInstance() {
    return _instance;
  }

  /**
   * Initiates the services listed in META-INF/services/jex.agent.service.IAgentService, destroys
   * them when the JVM stops, and keeps the command connection on a thread of its own.
   */
  public static void main(String[] args) {
    for (IAgentService service : ServiceLoader.load(IAgentService.class)) {
      service.initiation();
      _instance._listService.add(service);
    }
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      for (IAgentService service : _instance._listService) {
        service.destroy();
      }
    }));
    new Thread(_instance, "AgentClient").start();
  }

  /**
   * A new connection to the server at JEX.agent.host:JEX.agent.port.
   */
  public JexSocketReader createSocketReader() throws IOException {
    String strHost = JexSystem.getProperty("JEX.agent.host");
    int nPort = JexUtil.toInt(JexSystem.getProperty("JEX.agent.port"), -1);
    if (nPort < 0) {
      throw new IOException("JEX.agent.port is not set");
    }
    return new JexSocketReader(new Socket(strHost == null ? "localhost" : strHost, nPort));
  }

  /**
   * Keeps the command connection; while the server is away it tries again every 5 seconds.
   */
  @Override
  public void run() {
    while (true) {
      JexSocketReader reader = null;
      try {
        reader = createSocketReader();
        JexAgentUtil.sendData(reader, JexAgentUtil.createJSON("AGENT", "CONNECT"));
        while (true) {
          JexAgentUtil.sendData(reader, execute(JexAgentUtil.toJSON(reader)));
        }
      } catch (IOException e) {
        JexUtil.close(reader);
      }
      try {
        Thread.sleep(5000);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  /**
   * The return of the @JexAgentWork method whose id is the WORK_ID, on the service whose
   * @JexAgentService id is the SVC_ID; a throw is answered with ERR_CD and ERR_MSG.
   */
  private JSONObject execute(JSONObject command) {
    JSONObject reply = new JSONObject();
    try {
      for (IAgentService service : _listService) {
        JexAgentService svc = service.getClass().getAnnotation(JexAgentService.class);
        if (svc == null || !svc.id().equals(command.getString("SVC_ID"))) {
          continue;
        }
        for (Method method : service.getClass().getMethods()) {
          JexAgentWork work = method.getAnnotation(JexAgentWork.class);
          if (work != null && work.id().equals(command.getString("WORK_ID"))) {
            return (JSONObject) method.invoke(service, command);
          }
        }
      }
      throw new IllegalArgumentException(
          "no work " + command.getString("SVC_ID") + "/" + command.getString("WORK_ID"));
    } catch (Throwable t) {
      Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
      reply.put("ERR_CD", cause instanceof IJexExceptionInfo ? ((IJexExceptionInfo) cause).getCode()
          : "JEXS0000000");
      reply.put("ERR_MSG", String.valueOf(cause.getMessage()));
    }
    return reply;
  }
}
