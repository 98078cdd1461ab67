// Stand-in for the framework's restart: starts this JVM's own command line again and exits.
package jex.agent.client.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RestartRobot extends Thread {

  /**
   * The flags are kept for the callers; this stand-in always starts the client again.
   */
  public RestartRobot(boolean restart, boolean force) {
    super("RestartRobot");
  }

  @Override
  public void run() {
    ProcessHandle.Info info = ProcessHandle.current().info();
    List<String> command = new ArrayList<String>();
    command.add(info.command().orElse("java"));
    command.addAll(Arrays.asList(info.arguments().orElse(new String[0])));
    try {
      new ProcessBuilder(command).inheritIO().start();
    } catch (Exception e) {
      e.printStackTrace();
    }
    System.exit(0);
  }
}
