/*
 * Checks that JexBatchUtil setters and getters survive a round trip through DomainUtil's JSON
 * text, and that absent counts and times read as -1. A batch counts as an error unless its result
 * code is 0000, which includes an empty object with no code. isError is true for null data and for
 * data carrying _ERROR_CODE_.
 */
package jex.batch.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jex.data.JexDataMap;
import jex.enums.JexIOType;
import jex.enums.JexState;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.util.DomainUtil;

public class JexBatchUtilTest {

  @Test
  public void theGettersReadWhatTheSettersWroteEvenThroughJsonText() {
    JSONObject json = new JSONObject();
    JexBatchUtil.setStCd(json, JexState.RUNNABLE);
    JexBatchUtil.setTotalCount(json, 7);
    // A millisecond time beyond the int range, 1700000000123, must come back as the same long.
    JexBatchUtil.setBatchEndDtm(json, 1700000000123L);
    JexBatchUtil.setSubRecord(json, new JSONArray());
    JSONObject read = JSONObject.fromObject(DomainUtil.toJSONString(json));
    assertEquals(JexState.RUNNABLE, JexBatchUtil.getStCd(read));
    assertEquals(7, JexBatchUtil.getTotalCount(read));
    assertEquals(1700000000123L, JexBatchUtil.getBatchEndDtm(read));
    assertEquals(-1, JexBatchUtil.getErrorCount(read));
    assertEquals(-1L, JexBatchUtil.getBatchStrDtm(read));
    assertTrue(JexBatchUtil.getSubRecord(read).isEmpty());
  }

  @Test
  public void onlyCode0000IsASuccessAndErrorsAreReadFromTheData() {
    JSONObject json = new JSONObject();
    assertTrue(JexBatchUtil.isErrorBatch(json));
    JexBatchUtil.setResultCode(json, "0000");
    assertFalse(JexBatchUtil.isErrorBatch(json));

    JexDataMap data = new JexDataMap("T1", JexIOType.INPUT);
    assertTrue(JexBatchUtil.isError(null));
    assertFalse(JexBatchUtil.isError(data));
    data.setAttribute("_ERROR_CODE_", "E1");
    assertTrue(JexBatchUtil.isError(data));
  }
}
