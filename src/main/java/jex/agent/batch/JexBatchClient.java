/*
 * Starts the agent client and, when the JEX.batch.redeploy property is true, a background thread
 * that watches the classpath for changed class, jar and zip files. The watcher first records the
 * size and modification time of each such file, then rescans every ten seconds; a file not seen
 * before, or a size or time difference, counts as a change. On the first change it sends a RESTART
 * state request to the agent server and starts a RestartRobot, and the thread ends.
 */
package jex.agent.batch;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import jex.agent.JexAgentUtil;
import jex.agent.client.AgentClient;
import jex.agent.client.service.RestartRobot;
import jex.batch.common.JexBatchAgentState;
import jex.batch.common.util.JexBatchUtil;
import jex.json.JSONObject;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketReader;
import jex.sys.JexSystem;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * 배치 Client , Main Class
 */
public class JexBatchClient implements Runnable {

  /**
   * Logger
   */
  JexLogger LOG = JexBatchUtil.getBatchLogger(JexBatchClient.class);
  /**
   * 파일 경로별 Size, 수정시간 정보
   */
  Map<String, FileInfo> _fileInfo = new HashMap<String, FileInfo>();

  public static void main(String[] args) {
    AgentClient.main(args);
    if (JexUtil.toBoolean(JexSystem.getProperty("JEX.batch.redeploy"))) {
      new Thread(new JexBatchClient()).start();
    }
  }

  @Override
  public void run() {
    // The first pass only fills _fileInfo as the baseline and its result is ignored, so files
    // present at start never count as new.
    checkFile(true);
    while (!Thread.currentThread().isInterrupted()) {
      // checkFile stops at the first changed file, so a single change is enough to trigger the
      // restart and end this loop.
      if (checkFile(false)) {
        callRobot();
        return;
      }
      synchronized (this) {
        try {
          // Ten seconds between scans; wait is called inside synchronized because Object.wait
          // requires holding the monitor.
          wait(10000);
        } catch (Throwable e) {
        }
      }
    }
  }

  /**
   * 모듈갱신이 되었을 경우 새로운 모듈 적용을 위 Robot 호출
   */
  private void callRobot() {
    JexSocketReader reader = null;
    JSONObject request = JexAgentUtil.createJSON("BATCHMGNT", "BS004");
    request.put("STATE", JexBatchAgentState.RESTART.toString());
    try {
      reader = AgentClient.getInstance().createSocketReader();
      JexAgentUtil.sendData(reader, request);
    } catch (Throwable t) {
      t.printStackTrace();
      return;
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (Throwable e) {
        }
      }
      // This is in finally, so the robot starts even when creating the reader or sending fails and
      // the catch returns.
      new RestartRobot(true, false).start();
    }
  }

  /**
   * classpath 에 있는 파일의 정보를 체크
   * 
   * @param first
   * @return 변경 유무
   */
  private boolean checkFile(boolean first) {
    String strClassPath = System.getProperty("java.class.path");
    // A blank classpath is reported as a change; the first call's result is discarded, but the
    // next scan returns true and triggers the restart.
    if (StringUtil.isBlank(strClassPath)) {
      return true;
    }
    // Entries are split on ':' only, and each is trimmed and checked as either a directory or a
    // file.
    StringTokenizer st = new StringTokenizer(strClassPath, ":");
    while (st.hasMoreTokens()) {
      String file = st.nextToken().trim();
      if (checkFile(first, new File(file))) {
        return true;
      }
    }
    return false;
  }

  /**
   * 파일의 disk의 size 시간을 체크 한다.
   * 
   * @param first
   * @param file
   * @return 변경 유무
   */
  private boolean checkFile(boolean first, File file) {
    if (file.isDirectory()) {
      File[] files = file.listFiles();
      if (files == null) {
        return false;
      }
      for (File subFile : files) {
        if (checkFile(first, subFile)) {
          return true;
        }
      }
      return false;
    } else if (file.isFile()) {
      String strName = file.getName();
      if (strName.endsWith(".class") || strName.endsWith(".jar") || strName.endsWith(".zip")) {
        FileInfo info = _fileInfo.get(file.getAbsolutePath());
        if (info == null) {
          // On later scans a file with no recorded entry is new and counts as a change; on the
          // first scan it is recorded instead.
          if (!first) {
            return true;
          }
          _fileInfo.put(file.getAbsolutePath(), new FileInfo(file));
        } else if (!info.equals(file)) {
          if (LOG.isDebug()) {
            LOG.debug(file.getAbsolutePath() + " change.");
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * 파일의 정보
   */
  class FileInfo {

    File _file = null;
    long _lSize = 0L;
    long _lDate = 0L;

    FileInfo(File file) {
      _file = file;
      _lDate = file.lastModified();
      _lSize = file.length();
    }

    /**
     * 수정시간과 Size 가 같은지 비교
     */
    public boolean equals(File f) {
      // Compares against the values captured at construction, so a file whose size and
      // modification time both match is treated as unchanged even if its contents differ.
      return f != null && _lDate == f.lastModified() && _lSize == f.length();
    }
  }
}
