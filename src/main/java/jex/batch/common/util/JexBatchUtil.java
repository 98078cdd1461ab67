/*
 * Static helpers for batch code: logger lookup, UUID creation, error checks on JexData, and typed
 * getters and setters over a batch result JSONObject with fixed field names. The setters store
 * counts and times as numbers. The matching getters read the same field with getString and convert
 * it with JexUtil.toInt or toLong, passing -1 as the fallback. A result counts as an error
 * whenever its code differs from VALUE_BATCH_CODE_SUCCESS.
 */
package jex.batch.common.util;

import jex.batch.common.JexBatchConst;
import jex.data.JexData;
import jex.enums.JexState;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.TaskUtil;
import jex.util.DomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexBatchUtil {
    public static JexLogger getBatchLogger(Class<?> call) {
        // Uses JexBatchConst.BATCH_LOG_ID, so every caller of this overload shares one log id.
        return JexLogFactory.getLogger(JexBatchConst.BATCH_LOG_ID, call);
    }
    
    public static JexLogger getBatchLogger(String id, Class<?> call, boolean defaultCall) {
        return JexLogFactory.getLogger(id, call, defaultCall);
    }
    
    public static String createBatchUUId() {
        // Each id is made by TaskUtil.makeUUID with the prefix "BAT".
        return TaskUtil.makeUUID("BAT");
    }
    
    
    /*****************************************************
     * Getter
     *****************************************************/
    public static boolean isError(JexData data) {
        // Null data counts as an error. Otherwise a non-blank "_ERROR_CODE_" attribute or any
        // non-null "ERROR_THROWABLE_" attribute marks the data as failed. Only the first name
        // starts with an underscore, so each literal must be kept exactly as written. For example,
        // a blank error code and a null throwable return false.
        if (data == null || !StringUtil.isBlank(data.getAttribute("_ERROR_CODE_")) || data.getAttribute("ERROR_THROWABLE_") != null) {
            return true;
        }
        return false;
    }
    
    public static String getErrorCode(JexData data) {
        return DomainUtil.getErrorCode(data);
    }
    
    public static String getErrorMessage(JexData data) {
        return DomainUtil.getErrorMessage(data);
    }

    public static String getGroupId(JSONObject json) {
        return json.getString("GRP_ID");
    }
    
    public static String getPrntUUId(JSONObject json) {
        return json.getString("PRNT_UUID");
    }
    
    public static String getBatchId(JSONObject json) {
        return json.getString("BATCH_ID");
    }
    
    public static String getBatchUUId(JSONObject json) {
        return json.getString("BATCH_UUID");
    }
    
    public static JexState getStCd(JSONObject json) {
        // valueOf throws IllegalArgumentException for any text that is not exactly a JexState
        // constant name, so ST_CD must hold what setStCd wrote.
        return JexState.valueOf(json.getString("ST_CD"));
    }
    
    public static String getResultCode(JSONObject json) {
        return json.getString("RSLT_CD");
    }
    
    public static String getResultMessage(JSONObject json) {
        return json.getString("RSLT_MSG");
    }
    
    public static String getBatSchCmd(JSONObject json) {
        return json.getString("BAT_SCH_CMD");
    }
    
    public static int getTotalCount(JSONObject json) {
        // A TOTL_NCNT of "12" gives 12. Text that JexUtil.toInt cannot convert falls back to -1,
        // so -1 here can mean either a missing count or a bad one.
        return JexUtil.toInt(json.getString("TOTL_NCNT"), -1);
    }
    
    public static int getSuccessCount(JSONObject json) {
        return JexUtil.toInt(json.getString("SCSS_NCNT"), -1);
    }
    
    public static int getErrorCount(JSONObject json) {
        return JexUtil.toInt(json.getString("ERR_NCNT"), -1);
    }
    
    public static long getBatchStrDtm(JSONObject json) {
        // Times follow the same pattern with long and the -1 fallback. BATCH_PSG_DRTM is stored by
        // its own setter and is never computed here from the start and end times.
        return JexUtil.toLong(json.getString("BATCH_STR_DTM"), -1);
    }
    
    public static long getBatchEndDtm(JSONObject json) {
        return JexUtil.toLong(json.getString("BATCH_END_DTM"), -1);
    }
    
    public static long getBatchPsgDrtm(JSONObject json) {
        return JexUtil.toLong(json.getString("BATCH_PSG_DRTM"), -1);
    }
    
    public static JSONArray getSubRecord(JSONObject json) {
        return json.getJSONArray("SUB_REC");
    }
    
    
    /*****************************************************
     * Setter
     *****************************************************/
    public static void setGroupId(JSONObject json, String id) {
        json.put("GRP_ID", id);
    }
    
    public static void setPrntUUId(JSONObject json, String uuid) {
        json.put("PRNT_UUID", uuid);
    }
    
    public static void setBatchId(JSONObject json, String id) {
        json.put("BATCH_ID", id);
    }
    
    public static void setBatchUUId(JSONObject json, String uuid) {
        json.put("BATCH_UUID", uuid);
    }
    
    public static void setStCd(JSONObject json, JexState state) {
        // Stores the enum's toString, which getStCd parses back with valueOf, so the round trip
        // holds only while that text is the constant name. A null state throws
        // NullPointerException here.
        json.put("ST_CD", state.toString());
    }
    
    public static void setResultCode(JSONObject json, String code) {
        json.put("RSLT_CD", code);
    }
    
    public static void setResultMessage(JSONObject json, String msg) {
        json.put("RSLT_MSG", msg);
    }
    
    public static void setTotalCount(JSONObject json, int cnt) {
        // Counts are stored as int values, while getTotalCount reads them back through getString
        // and toInt.
        json.put("TOTL_NCNT", cnt);
    }
    
    public static void setSuccessCount(JSONObject json, int cnt) {
        json.put("SCSS_NCNT", cnt);
    }
    
    public static void setErrorCount(JSONObject json, int cnt) {
        json.put("ERR_NCNT", cnt);
    }
    
    public static void setBatchStrDtm(JSONObject json, long time) {
        json.put("BATCH_STR_DTM", time);
    }

    public static void setBatchEndDtm(JSONObject json, long time) {
        json.put("BATCH_END_DTM", time);
    }
    
    public static void setBatSchCmd(JSONObject json, String cmd) {
        json.put("BAT_SCH_CMD", cmd);
    }
    
    public static void setBatchPsgDrtm(JSONObject json, long time) {
        json.put("BATCH_PSG_DRTM", time);
    }
    
    public static void setSubRecord(JSONObject json, JSONArray record) {
        json.put("SUB_REC", record);
    }

    
    /*****************************************************
     * Utility
     *****************************************************/
    public static boolean isErrorBatch(JSONObject json) {
        // Reads RSLT_CD and applies the String check below.
        return isErrorBatch(getResultCode(json));
    }
    
    public static boolean isErrorBatch(String code) {
        // The check is "0000".equals(code), so a null or missing code counts as an error, and so
        // does "0000 " with a trailing space.
        return !JexBatchConst.VALUE_BATCH_CODE_SUCCESS.equals(code);
    }
}
