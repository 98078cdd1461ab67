package jex.agent.batch.client;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jex.JexContext;
import jex.agent.batch.client.data.JexBatchInfo;
import jex.agent.batch.client.data.JexBatchTaskInfo;
import jex.agent.batch.client.execute.JexBatchExecuteManager;
import jex.agent.batch.client.execute.JexSubBatchTaskInfoManager;
import jex.agent.batch.client.execute.JexSubBatchWorker;
import jex.batch.common.util.JexBatchUtil;
import jex.data.JexData;
import jex.data.JexDataMap;
import jex.enums.JexIOType;
import jex.exception.JexException;
import jex.json.JSONObject;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;
import jex.sys.excepiton.ExceptionManager;
import jex.util.JexProperties;
import jex.util.JexUtil;

/**
 * JEX Batch Task
 */
public class JexBatchTaskUtil {

  /**
   * JEX Logger
   */
  private static final JexLogger LOG = JexBatchUtil.getBatchLogger(JexBatchTaskUtil.class);
  /**
   * Singleton
   */
  private static JexBatchTaskUtil _instance = new JexBatchTaskUtil();
  /**
   * 배치 실행 기
   */
  private JexBatchExecuteManager _executeManager = null;

  /**
   * new 를 통한 접근 방지
   */
  private JexBatchTaskUtil() {
    // A single execute manager is created when the class loads and is shared through the
    // singleton.
    _executeManager = new JexBatchExecuteManager();
  }

  /**
   * Singleton 객체 반환
   * 
   * @return {@link JexBatchTaskUtil}
   */
  protected static JexBatchTaskUtil getInstance() {
    return _instance;
  }

  /**
   * 수행중인 Thread 수 반환
   * 
   * @return
   */
  public static int getExecuteSize() {
    // ClientRestartRobot waits on this count before restarting.
    return getInstance()._executeManager.size();
  }

  /**
   * 하위배치 수행
   * 
   * @param data 하위배치 호출을 위한 데이터
   * @throws JexException
   */
  public static void performSubBatch(JexData data) throws JexException {
    JexProperties prop = JexSubBatchTaskInfoManager.getSubBatchTaskInfo(data._getId());
    if (prop == null) {
      // The sub batch id must have registered task info; otherwise BAT0000 is thrown.
      throw ExceptionManager.toJexException("BAT0000", new String[] { "BatchInfo error" });
    }
    Map<String, Object> param = new HashMap<String, Object>();
    JexContext context = JexContext.getContext(false);
    // Must be called inside a running batch task, whose context holds a JexBatchTaskInfo with a
    // batch info.
    if (context == null) {
      throw ExceptionManager.toJexException("BAT0000", new String[] { "Context null" });
    }
    if (!(context.getServiceInfo() instanceof JexBatchTaskInfo)) {
      throw ExceptionManager.toJexException("BAT0000", new String[] { "JexServiceInfo Error" });
    }

    JexBatchTaskInfo serviceInfo = (JexBatchTaskInfo) context.getServiceInfo();
    if (serviceInfo.getBatchInfo() == null) {
      throw ExceptionManager.toJexException("BAT0000", new String[] { "BatchInfo null" });
    }
    JexBatchInfo info = serviceInfo.getBatchInfo();
    param.put("BATCH_GRP_ID", info.getGroupId());
    param.put("BATCH_ID", data._getId());
    // Each sub batch call gets a new UUID, while the group id comes from the parent.
    param.put("BATCH_UUID", JexBatchUtil.createBatchUUId());
    Map<String, Object> taskInfo = new HashMap<String, Object>();
    param.put("TASK_INF", taskInfo);
    taskInfo.put("TASK_ID", prop.getProperty(null, "TASK_ID"));
    // The JexData is stored as is, so toJexData hands the same object to the task.
    taskInfo.put("INPUT", data);
    taskInfo.put("CLS_NM", prop.getProperty(null, "CLS_NM"));
    taskInfo.put("MTHD_NM", prop.getProperty(null, "MTHD_NM"));
    try {
      getInstance().performSubBatchImpl(info, param);
    } catch (Throwable t) {
      // Every failure, including one thrown by the sub batch, reaches the caller as a
      // JexException.
      throw ExceptionManager.toJexException(t);
    }
  }

  /**
   * BatchContext 에 하위배치를 수행할수 있도록 Super Batch Context 에 실행 요청.
   * 
   * @param parent 부모 배치 정보
   * @param input 입력 파라미터
   * @throws Throwable
   */
  protected void performSubBatchImpl(JexBatchInfo parent, Map<?, ?> input) throws Throwable {
    JexBatchInfo batchInfo = makeJexBatchInfo(parent, input);
    // 하위배치는 부모와 같은서버의 Thread에서 순차적으로 수행하므로
    // Service Method 호출.
    parent.getBatchContext().executeSync(new JexSubBatchWorker(batchInfo));
  }

  /**
   * 배치 수행
   * 
   * @param input 입력 데이터
   * @throws JexException
   */
  public static void performBatch(Map<?, ?> input) throws JexException {
    try {
      getInstance().performBatchImpl(input);
    } catch (Throwable t) {
      throw ExceptionManager.toJexException(t);
    }
  }

  /**
   * BatchInfo 생성후 Thread에 할당
   * 
   * @param input 입력 파라미터
   * @throws Throwable
   */
  protected void performBatchImpl(final Map<?, ?> input) throws Throwable {
    JexBatchInfo batchInfo = makeJexBatchInfo(null, input);
    getExecuteManager().executeBatch(batchInfo);
  }

  /**
   * BatchInfo 할당. 내부에서 TaskInfo List 구성
   * 
   * @param parent 부모 배치 정보
   * @param input 입력 파라미터
   * @return {@link JexBatchInfo}
   * @throws Throwable
   */
  protected JexBatchInfo makeJexBatchInfo(JexBatchInfo parent, final Map<?, ?> input)
      throws Throwable {
    String strBatchGroupId = (String) input.get("BATCH_GRP_ID");
    String strBatchId = (String) input.get("BATCH_ID");
    String strBatchUUId = (String) input.get("BATCH_UUID");
    List<JexBatchTaskInfo> taskInfos = new ArrayList<JexBatchTaskInfo>();

    Object obj = input.get("TASK_INF");
    // A missing or non-numeric SUB_THRD_CNT becomes -1.
    int nSubThdCnt = -1;
    if (input.get("SUB_THRD_CNT") != null) {
      nSubThdCnt = JexUtil.toInt(input.get("SUB_THRD_CNT"), -1);
    }
    JexBatchInfo batchInfo = new JexBatchInfo(parent, strBatchGroupId, strBatchUUId, strBatchId,
        JexUtil.toBoolean(input.get("ERR_NEXT_EXEC_YN")), nSubThdCnt, taskInfos);
    // TASK_INF is either a list of task maps or one task map; an empty list returns null.
    if (obj instanceof List) {
      List<?> inputTaskInfo = ((List<?>) obj);
      if (inputTaskInfo == null || inputTaskInfo.size() < 1) {
        return null;
      }
      Map<?, ?> callTaskInfo = null;
      JexBatchTaskInfo serviceInfo = null;
      JexData data = null;
      for (int i = 0; i < inputTaskInfo.size(); i++) {
        callTaskInfo = (Map<?, ?>) inputTaskInfo.get(i);
        data = toJexData((String) callTaskInfo.get("TASK_ID"), callTaskInfo);
        // Tasks keep list order; a missing CLS_NM throws NullPointerException.
        serviceInfo = new JexBatchTaskInfo((String) callTaskInfo.get("TASK_ID"), batchInfo,
            JexSystemClassManager.getClass(((String) callTaskInfo.get("CLS_NM")).trim()),
            (String) callTaskInfo.get("MTHD_NM"), data);
        taskInfos.add(serviceInfo);
      }
    } else {
      // Anything other than a list or a map, including null, fails here with an exception.
      Map<?, ?> callTaskInfo = (Map<?, ?>) obj;
      JexBatchTaskInfo taskInfo = null;
      JexData data = toJexData((String) callTaskInfo.get("TASK_ID"), callTaskInfo);
      taskInfo = new JexBatchTaskInfo((String) callTaskInfo.get("TASK_ID"), batchInfo,
          JexSystemClassManager.getClass(((String) callTaskInfo.get("CLS_NM")).trim()),
          (String) callTaskInfo.get("MTHD_NM"), data);
      taskInfos.add(taskInfo);
    }
    return batchInfo;
  }

  /**
   * JexData 구성
   * 
   * @param id 배치 ID
   * @param taskInfo 서비스 정보
   * @return {@link JexData}
   * @throws InstantiationException
   * @throws IllegalAccessException
   * @throws ClassNotFoundException
   */
  @SuppressWarnings("unchecked")
  protected JexData toJexData(String id, Map<?, ?> taskInfo) throws InstantiationException,
      IllegalAccessException, ClassNotFoundException {
    Object obj = taskInfo.get("INPUT");
    // JexData input is passed through unchanged.
    if (obj instanceof JexData) {
      return (JexData) obj;
    }
    Map<String, String> param = changeParameter(obj);
    JexDataMap data = new JexDataMap(id, JexIOType.INPUT);
    // changeParameter never returns null, so this only skips on an empty map.
    if (param != null) {
      data.putAll(param);
    }
    return data;
  }

  /**
   * 배치실행기 반환
   * 
   * @return {@link JexBatchExecuteManager}
   */
  public JexBatchExecuteManager getExecuteManager() {
    return _executeManager;
  }

  /**
   * 입력 파라미터 문자열 데이터 변환
   * 
   * @param obj JSON 문자열 또는 {@link JSONObject}
   * @return 문자열 key, value 의 Map
   */
  protected static Map<String, String> changeParameter(Object obj) {
    Map<String, String> result = new HashMap<String, String>();
    JSONObject json = null;
    if (obj instanceof String) {
      // A String is parsed as JSON; any type other than String or JSONObject gives an empty map.
      json = JSONObject.fromObject(String.valueOf(obj));
    } else if (obj instanceof JSONObject) {
      json = (JSONObject) obj;
    }
    if (json == null) {
      return result;
    }

    Enumeration enu = json.keys();
    Object objKey, objValue;
    while (enu != null && enu.hasMoreElements()) {
      objKey = enu.nextElement();
      if (objKey == null) {
        continue;
      }
      objValue = json.get(objKey);
      // Null keys and values are skipped; the rest go through String.valueOf, so {"CNT":3} gives
      // CNT mapped to "3".
      if (objValue == null) {
        continue;
      }
      result.put(String.valueOf(objKey), String.valueOf(objValue));
    }
    return result;
  }

  /**
   * 배치 ID 별 수행현황 반환
   * 
   * @param id 배치 ID
   * @return {@link JexBatchInfo}
   */
  public static JexBatchInfo getBatchClientInfo(String id) {
    return getInstance().getExecuteManager().getBatchClientInfo(id);
  }

  /**
   * 배치 수행 현황 반환
   * 
   * @return {@link JexBatchInfo}
   */
  public static JexBatchInfo[] getBatchClientInfo() {
    return getInstance().getExecuteManager().getBatchClientInfo();
  }

  /**
   * 대기열 Queue Size 반환
   * 
   * @return
   */
  public static int getExecuteQueueCount() {
    return getInstance().getExecuteManager().getExecuteQueueCount();
  }

  /**
   * Batch 수행 Thread 수
   * 
   * @return
   */
  public static int getExecuteThreadCount() {
    return getInstance().getExecuteManager().getExecuteThreadCount();
  }

  /**
   * Thread Idle 수
   * 
   * @return
   */
  public static int getExecuteThreadIdleCount() {
    return getInstance().getExecuteManager().getExecuteThreadIdleCount();
  }
}
