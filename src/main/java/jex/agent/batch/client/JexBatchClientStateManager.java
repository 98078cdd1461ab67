/*
 * Reports this batch client's state to the agent server over one reused socket reader, every ten
 * seconds until stopManager is called or the thread is interrupted. Each cycle first syncs the
 * batch class registry with a BS001 request if that has not yet succeeded on the current
 * connection. It then sends a BS003 with queue, thread and memory figures plus the running
 * batches, then drains stored end-state records in further BS003 requests. Any failure closes the
 * reader; the next cycle opens a new one through getSocketReader, which clears the sync flag so
 * the registry is synced again on that connection.
 */
package jex.agent.batch.client;

import java.io.IOException;

import jex.agent.JexAgentUtil;
import jex.agent.batch.client.data.JexBatchInfo;
import jex.agent.batch.client.data.JexBatchInfoLostData;
import jex.agent.batch.client.execute.JexSubBatchTaskInfoManager;
import jex.agent.client.AgentClient;
import jex.batch.common.util.JexBatchUtil;
import jex.exception.JexException;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketReader;

/**
 * 현재 수행 상태의 전송관리자
 */
public class JexBatchClientStateManager extends Thread {

  /**
   * Logger
   */
  private static final JexLogger LOG = JexBatchUtil.getBatchLogger(JexBatchClientStateManager.class);
  /**
   * Socket Reader
   */
  private JexSocketReader _reader = null;
  /**
   * 쓰레드 중지 Flag
   */
  private volatile boolean _bStopManager = false;
  /**
   * TaskId 정보를 가지고 있는지 확인 flag
   */
  private boolean _bInitTaskInfo = false;

  /**
   * 스레드 이름을 지정하여 생성한다.
   */
  public JexBatchClientStateManager() {
    super("JexBatchClientStateManager");
  }

  /**
   * 스레드 중지 flag <br>
   * 설정이 되면 스레드 run 실행 메세지 종료 및 새로운 메세지 전송이 불가하다.
   */
  public void stopManager() {
    _bStopManager = true;
  }

  /**
   * 스레드 종료 Flag 반환.
   * 
   * @return Flag 상태
   */
  public boolean isStopManager() {
    return _bStopManager;
  }

  @Override
  public void run() {
    long lTime = System.currentTimeMillis();
    try {
      while (!isStopManager() && !isInterrupted()) {
        try {
          // 배치 class 정보 동기화.
          if (!_bInitTaskInfo) {
            // getSocketReader runs before the assignment, so if it opens a new connection and
            // clears the flag, the sync result still lands in the flag afterward; a false result
            // retries on the next cycle.
            _bInitTaskInfo = this.initTaskInfo(getSocketReader());
          }
          // 현재 수행 상태 전송
          this.sendRunState();
          // 종료 상태 전송
          this.sendEndState();

          if ((System.currentTimeMillis() - lTime) > 5 * 60 * 1000) {
            lTime = System.currentTimeMillis();
          }
        } catch (Throwable t) {
          if (LOG.isError()) {
            LOG.error("상태 보고중 오류!", t);
          }
          // Dropping the reader after any error makes the next cycle start from a fresh connection
          // and a fresh BS001 sync.
          this.close();
        }
        synchronized (this) {
          try {
            // Waits ten seconds between cycles, or less if another thread calls notify on this
            // manager.
            wait(10 * 1000);
          } catch (InterruptedException e) {
            // Keeps the interrupt so the loop ends.
            interrupt();
          } catch (Throwable e) {
          }
        }
      }
    } finally {
      // Closes the socket however the loop ends, whether by the stop flag, an interrupt or an
      // error thrown out of the loop.
      this.close();
    }
  }

  /**
   * 현재상태 전송
   * 
   * @throws IOException
   */
  protected void sendRunState() throws IOException {
    JSONObject request = JexAgentUtil.createJSON("BATCHMGNT", "BS003");
    JexBatchInfo[] batchInfos = null;
    JSONArray arrayREC = new JSONArray();
    JSONObject jsonTmp = null;
    request.put("JOB_QUE_CNT", JexBatchTaskUtil.getExecuteQueueCount()); // 대기중인 작업 queue
    request.put("JOB_THD_CNT", JexBatchTaskUtil.getExecuteThreadCount()); // 작업 thread 수
    request.put("JOB_THD_IDL_CNT", JexBatchTaskUtil.getExecuteThreadIdleCount());// 비어있는 thread 수
    try {
      Runtime runtime = Runtime.getRuntime();
      request.put("TMEM", runtime.maxMemory());
      request.put("FMEM", runtime.freeMemory());
    } catch (Throwable e) {
    }
    batchInfos = JexBatchTaskUtil.getBatchClientInfo();
    if (batchInfos != null && batchInfos.length > 0) {
      arrayREC.clear();
      // REC is added only when batches are running, so a request sent with none active carries
      // only the counters and memory figures.
      request.put("REC", arrayREC);
      for (JexBatchInfo info : batchInfos) {
        jsonTmp = new JSONObject();
        BatchClientUtil.toJSONData(info, jsonTmp);
        arrayREC.add(jsonTmp);
      }
    }
    JexAgentUtil.sendData(this.getSocketReader(), request);
    // The reply is read and discarded so that the next read on this connection gets the next reply
    // rather than this one.
    JexAgentUtil.toJSON(getSocketReader());
  }

  /**
   * 배치 종료 정보 전송
   * 
   * @throws IOException
   * @throws JexException
   */
  protected void sendEndState() throws IOException, JexException {
    JSONArray records = null;
    try {
      while (true) {
        // Takes a chunk of stored end-state records, sized by the argument 10, and loops until the
        // store returns null or an empty array.
        records = JexBatchInfoLostData.getInstance().get(10);
        if (records == null || records.size() < 1) {
          break;
        }
        JSONObject request = JexAgentUtil.createJSON("BATCHMGNT", "BS003");
        request.put("REC", records);
        JexAgentUtil.sendData(this.getSocketReader(), request);
        JSONObject response = JexAgentUtil.toJSON(getSocketReader());
        // An error reply puts the records back into the store before throwing, so they are resent
        // on a later cycle; the JexException is not an IOException, so the handler below does not
        // add them a second time.
        if (JexAgentUtil.isError(response)) {
          if (records != null) {
            JexBatchInfoLostData.getInstance().addAll(records);
          }
          throw new JexException(JexAgentUtil.getErrorCode(response), new String[] { JexAgentUtil
              .getErrorMessage(response) });
        }
      }
    } catch (IOException ie) {
      // On a socket failure the records in flight go back into the store before the exception is
      // rethrown to run.
      if (records != null) {
        JexBatchInfoLostData.getInstance().addAll(records);
      }
      throw ie;
    }
  }

  /**
   * Socket Reader
   * 
   * @return {@link JexSocketReader}
   */
  protected JexSocketReader getSocketReader() throws IOException {
    if (_reader == null) {
      _reader = AgentClient.getInstance().createSocketReader();
      // A new connection clears the sync flag so run repeats the BS001 sync on it.
      _bInitTaskInfo = false;
    }
    return _reader;
  }

  /**
   * Socket Reader 종료
   */
  private void close() {
    if (_reader != null) {
      try {
        _reader.close();
      } catch (Throwable e) {
      }
      // Nulling the field makes the next getSocketReader call open a fresh connection.
      _reader = null;
    }
  }

  /**
   * 현재 클라이언트의 배치 Class 정보 동기화
   * 
   * @param reader {@link JexSocketReader}
   * @return 동기화 성공 실패여부
   */
  protected boolean initTaskInfo(JexSocketReader reader) {
    if (LOG.isInfo()) {
      LOG.info("Task  정보 동기화를 시작 합니다.");
    }
    JSONObject request = JexAgentUtil.createJSON("BATCHMGNT", "BS001");
    try {
      JexAgentUtil.sendData(reader, request);
      JSONObject response = JexAgentUtil.toJSON(reader);
      // An error reply returns false, so run retries the sync on the next cycle.
      if (JexAgentUtil.isError(response)) {
        return false;
      }
      JSONArray records = response.getJSONArray("REC");
      // A reply with no records still counts as a successful sync.
      if (records == null || records.isEmpty()) {
        if (LOG.isInfo()) {
          LOG.info("Task  정보 동기화 대상이 없습니다.");
        }
        return true;
      }
      for (Object object : records) {
        JSONObject json = (JSONObject) object;
        if (json == null) {
          continue;
        }
        // Registers each task id with its class and method name; null entries are skipped, and any
        // exception ends the sync as failed.
        JexSubBatchTaskInfoManager.makeBatchTaskInfo(json.getString("TASK_ID"), json
            .getString("CLS_NM"), json.getString("MTHD_NM"));
      }
      return true;
    } catch (Throwable t) {
      if (LOG.isError()) {
        LOG.error("배치 Class 정보 동기화중 오류!", t);
      }
      return false;
    }
  }
}
