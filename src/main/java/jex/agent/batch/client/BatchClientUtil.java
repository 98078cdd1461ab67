package jex.agent.batch.client;

import jex.JexContext;
import jex.agent.batch.client.data.JexBatchInfo;
import jex.batch.common.util.JexBatchUtil;
import jex.data.JexData;
import jex.data.JexDataMap;
import jex.enums.JexIOType;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.util.StringUtil;

/**
 * Batch Client Util
 */
public class BatchClientUtil {

  /**
   * Result Message Key
   */
  private static final String RESULT_MESSAGE = "__RESULT_MESSAGE__";
  /**
   * 현재 수행중인 Batch 작업정보
   */
  private static ThreadLocal<JexBatchInfo> _LOCAL = new ThreadLocal<JexBatchInfo>();

  /**
   * Batch 호출을 위한 Data 객체 생성
   * 
   * @return Sub Batch 호출을 위한 Data 객체직
   * @see {@link JexData}
   */
  public static JexData createSubData(String id) {
    return new JexDataMap(id, JexIOType.INPUT);
  }

  /**
   * 호출됐던 Batch 의 정보
   * 
   * @return 현재 작업정보
   */
  public static JexBatchInfo getJexBatchInfo() {
    // Returns null on a thread where setJexBatchInfo was not called or after removeJexBatchInfo.
    return _LOCAL.get();
  }

  /**
   * 작업완료후 Local Thread 정보 삭제
   */
  public static void removeJexBatchInfo() {
    // Without this the thread keeps the finished batch info for whatever runs on it next.
    _LOCAL.remove();
  }

  /**
   * 작업 시작시 Local Thread 정보 셋팅
   * 
   * @param info 작업정보
   */
  public static void setJexBatchInfo(JexBatchInfo info) {
    _LOCAL.set(info);
  }

  /**
   * Batch 의 결과 메시지를 셋팅한다. <br/>
   * 
   * @param data 해당 메세지가 셋팅될 JexData
   * @param msg 메세지
   * @see {@link JexData}
   */
  public static void setResultMessage(JexData data, String msg) {
    // A null data or message is ignored and any earlier message stays in place.
    if (data == null || msg == null) {
      return;
    }
    data.setAttribute(RESULT_MESSAGE, msg);
  }

  /**
   * 세팅된 결과 메세지를 반환한다.<br/>
   * 
   * @param data 결과 메세지가 설정된 Data
   * @return 결과 메세지
   */
  public static String getResultMessage(JexData data) {
    if (data != null) {
      // The attribute is cast to String; any other type stored under this key throws
      // ClassCastException.
      return (String) data.getAttribute(RESULT_MESSAGE);
    }
    return null;
  }

  /**
   * 수행결과를 JSON 데이터로 변환 한다.
   * 
   * @param info Batch 의 수행 정보
   * @return {@link JSONObject}
   */
  public static JSONObject toJSONData(JexBatchInfo info) {
    JSONObject json = new JSONObject();
    toJSONData(info, json);
    return json;
  }

  /**
   * 수행결과를 JSON 데이터로 변환 한다.
   * 
   * @param info Batch 의 수행 정보
   * @param json 결과가 셋팅될 {@link JSONObject}
   */
  public static void toJSONData(JexBatchInfo info, JSONObject json) {

    if (info == null || json == null) {
      return;
    }
    // Batch Info
    if (info.getParentBatchInfo() != null) {
      // The parent UUID is written only for sub batches.
      JexBatchUtil.setPrntUUId(json, info.getParentBatchInfo().getBatchUUId());
    }
    JexBatchUtil.setGroupId(json, info.getGroupId());
    JexBatchUtil.setBatchId(json, info.getId());
    JexBatchUtil.setBatchUUId(json, info.getBatchUUId());
    JexBatchUtil.setStCd(json, info.getState());

    // Result code, result message and command are written only when not blank; counts and times
    // are always written.
    if (!StringUtil.isBlank(info.getResultCode())) {
      JexBatchUtil.setResultCode(json, info.getResultCode());
    }
    if (!StringUtil.isBlank(info.getResultMessage())) {
      JexBatchUtil.setResultMessage(json, info.getResultMessage());
    }
    // 실행에대한 메세지
    if (!StringUtil.isBlank(info.getBatSchCmd())) {
      JexBatchUtil.setBatSchCmd(json, info.getBatSchCmd());
    }
    JexBatchUtil.setTotalCount(json, info.getTotalCount());
    JexBatchUtil.setSuccessCount(json, info.getSuccessCount());
    JexBatchUtil.setErrorCount(json, info.getErrorCount());
    JexBatchUtil.setBatchStrDtm(json, info.getBatchStrDtm());
    JexBatchUtil.setBatchEndDtm(json, info.getBatchEndDtm());
    JexBatchUtil.setBatchPsgDrtm(json, info.getBatchPsgDrtm());

    // SubBatch Info
    if (info.getBatchContext() == null) {
      return;
    }
    JexContext context = info.getBatchContext();
    // The size is checked before getSubContexts is called, so a context without sub contexts adds
    // no sub record.
    if (context.getSubContextSize() <= 0) {
      return;
    }
    JexContext[] subContexts = context.getSubContexts();
    if (subContexts == null) {
      return;
    }
    JSONArray records = new JSONArray();
    JSONObject record = null;
    // The array is attached before it is filled, so it stays empty when no sub context holds a
    // JexBatchInfo.
    JexBatchUtil.setSubRecord(json, records);
    for (JexContext subContext : subContexts) {
      Object obj = subContext.getAttribute(JexBatchInfo.class.getName());
      if (!(obj instanceof JexBatchInfo)) {
        continue;
      }
      record = new JSONObject();
      records.add(record);
      // Recursive, so nested sub batches come out as nested records.
      toJSONData((JexBatchInfo) obj, record);
    }
  }
}
