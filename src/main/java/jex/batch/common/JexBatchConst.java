/*
 * Shared String and char constants for batch code: logger ids, the success result code, field keys
 * for batch, task, schedule and repeat settings, and the code values those fields take. The keys
 * are plain strings used as field names, so a renamed key compiles but no longer finds data stored
 * under the old name. Some code sets are chars and others are Strings, and the same letter appears
 * in more than one set, so the type and the field a value came from both matter when comparing.
 */
package jex.batch.common;

public class JexBatchConst {
    /**
     * JexBatchUtil.getBatchLogger(Class) passes this id, so every caller of that overload logs
     * under the same id.
     */
    public final static String BATCH_LOG_ID = "batch";
    public final static String BATCH_LOG_MON_ID = "batch_mon";
    /**
     * JexBatchUtil.isErrorBatch compares result codes with this value. Any other value, including
     * null, counts as an error.
     */
    public static final String VALUE_BATCH_CODE_SUCCESS = "0000";
    
    public final static String KEY_BATCH_SERVICE = "JEXBATCH";
    /**
     * The same text is written as a literal in JexBatchUtil.getBatchUUId and setBatchUUId, so
     * changing only one side splits the two lookups.
     */
    public final static String KEY_BATCH_UUID = "BATCH_UUID";
    public final static String KEY_BATCH_GRP_ID = "BATCH_GRP_ID";
    
    /**
     * JexBatchUtil.getBatchId and setBatchId use the same literal "BATCH_ID", so this key and
     * those methods must stay equal.
     */
    public final static String KEY_BATCH_ID = "BATCH_ID";
    public final static String KEY_BATCH_NM = "BATCH_NM";
    public final static String KEY_TASK_ID = "TASK_ID";
    public final static String KEY_TASK_NAME = "TASK_NM";
    public final static String KEY_TASK_CLASS = "CLS_NM";
    public final static String KEY_TASK_METHOD = "MTHD_NM";
    public final static String KEY_TASK_INPUT = "INPUT";
    public final static String KEY_TASK_INF = "TASK_INF";
    
    public final static String KEY_REPT_STR_DT = "REPT_STR_DT";
    public final static String KEY_REPT_CYC_DV = "REPT_CYC_DV";
    public final static String KEY_REPT_CYC = "REPT_CYC";
    
    public final static String KEY_MON_BTW_EXEC_DT = "MON_BTW_EXEC_DT";      /* 일단위 매월 실행일자 */
    public final static String KEY_WK_BTW_EXEC_WDAY = "WK_BTW_EXEC_WDAY";    /* 일단위 매주 실행요일 */
    public final static String KEY_MM_BTW_EXEC_DT = "MM_BTW_EXEC_DT";        /* 월단위 실행일자 */
    /**
     * These codes are Strings rather than chars because some of them, "BA" and "BB", are two
     * letters long.
     */
    public final static String KEY_BAT_DD_DV_CD = "BAT_DD_DV_CD";            /* 영업일구분 */

    public final static String KEY_REPT_TM_UNIT = "REPT_TM_UNIT";
    public final static String KEY_REPT_TM = "REPT_TM";
    public final static String KEY_EXEC_STR_TM = "EXEC_STR_TM";
    public final static String KEY_EXEC_END_TM = "EXEC_END_TM";
    public final static String KEY_ERR_NEXT_EXEC_YN = "ERR_NEXT_EXEC_YN";
    
    /* 종료기준 */
    public final static String KEY_REPT_BASC = "REPT_BASC";
    /* 종료시간구분 */
    public final static String KEY_END_TM_CD = "END_TM_CD";
    
    /* 최종종료상태 */ 
    public final static String KEY_END_CD = "END_CODE";
    /* 중지여부 */
    public final static String KEY_USR_STP = "USR_STP"; 

    public final static String KEY_LST_STR_TIME = "LST_STR_TIME";
    public final static String KEY_LST_END_TIME = "LST_END_TIME";
    public final static String KEY_LST_END_SUCC_TIME = "LST_END_SUCC_TIME";
    
    public final static String KEY_BAT_SVR_ID = "BAT_SVR_ID";
    public final static String KEY_SUB_THRD_CNT = "SUB_THRD_CNT";
    public final static String KEY_DAT_NF_PROC = "DAT_NF_PROC";        /* 데이터 미존재 시 처리방법 */
    /**
     * These are one-letter Strings, so compare them with equals, not with ==. The stop code is
     * "E", not "S", which is the schedule code.
     */
    public final static String VALUE_DAT_NF_PROC_SCHEDULE = "S";       // Schedule
    public final static String VALUE_DAT_NF_PROC_STOP = "E";           // Stop
    public final static String VALUE_DAT_NF_PROC_NEXT = "N";           // Next

    public final static String KEY_DLIM_ID = "DLIM_ID"; 
    
    /* 강제중지 여부 */
    public final static String KEY_FORCE_STP_YN = "FORCE_STP_YN";
    
    public final static String KEY_DESC_CTT = "DESC_CTT";
    
    public final static String KEY_PRCED_BATCH = "PRCED_BAT_ID";
    
    /*****************************************************
     * 구분 코드
     *****************************************************/
    public final static char VALUE_END_TIME_CD_CONNECTION = 'C';
    /**
     * These code sets are chars and are compared with ==. A field read as a String must be reduced
     * to its first char before it is matched against them.
     */
    public final static char VALUE_END_TIME_CD_AVERAGE = 'A';
    public final static char VALUE_END_TIME_CD_USER = 'U';
    
    /**
     * 'U' is also VALUE_END_TIME_CD_USER, so the letter alone does not tell which set a value
     * belongs to.
     */
    public final static char VALUE_REPT_CYC_DV_USER = 'U';
    public final static char VALUE_REPT_CYC_DV_DAY = 'D';
    public final static char VALUE_REPT_CYC_DV_WEEK = 'W';
    public final static char VALUE_REPT_CYC_DV_MONTH = 'M';
    
    public final static String VALUE_BATCH_DD_DV_CD_ALL = "A";
    public final static String VALUE_BATCH_DD_DV_CD_BIZ = "B";
    public final static String VALUE_BATCH_DD_DV_CD_BIZ_NEXT = "BA";
    public final static String VALUE_BATCH_DD_DV_CD_BIZ_PRE = "BB";
    
    public final static char VALUE_REPT_TM_UNIT_HOUR = 'H';
    /**
     * 'M' here is the minute unit, while the same char is VALUE_REPT_CYC_DV_MONTH in the cycle
     * set, so a unit value must not be matched against cycle codes.
     */
    public final static char VALUE_REPT_TM_UNIT_MIN = 'M';
    public final static char VALUE_REPT_TM_UNIT_SEC = 'S';
    public final static char VALUE_REPT_TM_UNIT_NOT = 'X';
    
    /*****************************************************
     * LIST Key
     *****************************************************/
    public final static String KEY_STATE = "STATE";
    /**
     * JexBatchUtil.getBatSchCmd and setBatSchCmd use the same literal. The STP, CON and NTFND
     * values are Strings, compared with equals.
     */
    public final static String KEY_BAT_SCH_CMD = "BAT_SCH_CMD";
    public final static String VALUE_BAT_SCH_CMD_STOP = "STP";
    public final static String VALUE_BAT_SCH_CMD_CONTINUE = "CON";
    public final static String VALUE_BAT_SCH_CMD_NOT_FOUND = "NTFND";
    
    
    
    public final static String KEY_LST_UUID = "LST_UUID";
    public final static String KEY_LST_BOX_ID = "LST_BOX_ID";
    public final static String KEY_LST_CNTNR_ID = "LST_CNTNR_ID";
    public final static String KEY_STOP_DATE = "STOP_DATE";
    public final static String KEY_LST_RUN_SUCC_TIME = "LST_RUN_SUCC_TIME";
}
