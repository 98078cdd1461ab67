package jex.agent.batch.client;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a main class of the project in a JVM of its own, for the jobs that end by exiting it.
 */
public class ChildClient {

  public static final String CLASS_PATH = System.getProperty("surefire.test.class.path",
      System.getProperty("java.class.path"));

  /** home: its JEX home; port: the FakeServer's; then "-D..." settings, the main class and its args */
  public static ProcessBuilder java(File home, int port, String classPath, String... rest) {
    List<String> command = new ArrayList<String>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath,
        "-Djex.home=" + home, "-DJEX.agent.host=localhost", "-DJEX.agent.port=" + port,
        "-DJEX.agent.box=BOX", "-DJEX.agent.id=AGENT"));
    command.addAll(Arrays.asList(rest));
    return new ProcessBuilder(command).redirectErrorStream(true);
  }

  /** A shell <home>/bin/<name>.sh with that body. */
  public static File shell(File home, String name, String body) throws IOException {
    File bin = new File(home, "bin");
    bin.mkdirs();
    java.nio.file.Files.write(new File(bin, name + ".sh").toPath(), body.getBytes());
    return home;
  }
}
