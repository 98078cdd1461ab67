/*
 * Holds the runtime record of one batch run: group, id and UUID, the ordered task list, overall
 * state and timing, per-task state and counts, result code and message, the run context and runner
 * thread, and a parent/child link for sub-batches. Per-task values share one ConcurrentHashMap
 * keyed by a prefix plus the task id, and the aggregate count getters sum over the task list.
 * Passing a parent to the constructor registers the child with that parent. close() unregisters
 * the child and clears its lists, so afterwards getBatchServices() and getSubJexBatchInfos()
 * return null.
 */
package jex.agent.batch.client.data;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import jex.JexContext;
import jex.batch.common.JexBatchConst;
import jex.enums.JexState;
import jex.util.StringUtil;

/**
 * @FileName	: JexBatchInfo.java
 * @DESC	: 배치 서비스 정보
 */
public class JexBatchInfo {

	/**
	 * For task "T1" the keys are "STATE_T1", "L_RUN_T1", "TCOUNTT1", "ECOUNTT1" and "SCOUNTT1";
	 * the count prefixes have no separator.
	 */
	private static final String KEY_STATE			= "STATE_";
	private static final String KEY_LAST_RUN		= "L_RUN_";
	private static final String KEY_TOTAL_COUNT		= "TCOUNT";
	private static final String KEY_ERROR_COUNT		= "ECOUNT";
	private static final String KEY_SUCCESS_COUNT	= "SCOUNT";
	
	// batch uuid
	private String _strBatchUUId		= null;
	
	// group id
	private String _strGrpId			= null;
	
	// batch id
	private String _strId				= null;

	/**
	 * Overall batch state, set only through setState(); per-task states live separately in the
	 * run-info map.
	 */
	private JexState _StCd		= JexState.NEW;
	
	// batch id 에 해당되는 JexBatchTaskInfo list(ordered)
	private List<JexBatchTaskInfo> _batchTaskInfos	= null;
	
	// batch 수행 시작 시간
	private long _lBatchStrDtm			= System.currentTimeMillis();
	
	// batch 수행 종료 시간
	private long _lBatchEndDtm			= 0L;
	
	// task id 별 상태, 마지막 실행 시간, 건수 정보
	private Map<String, Object> _mapBatchRunInfo = new ConcurrentHashMap<String, Object>();
	
	// 결과 에러 발생시 다음 배치 수행 여부
	private boolean _bErrNextExec 		= false;
	
	// stop
	private boolean _bStopBatch			= false;
	
	// run context
	private String _strResultCode		= JexBatchConst.VALUE_BATCH_CODE_SUCCESS;
	/**
	 * Reset to "" by setState(RUN_INIT); appendResultMessage joins new text onto it with newlines.
	 */
	private String _strResultMessage	= "";
	
	// batch run context
	private JexContext _context			= null;
	
	// batch runner thread
	private Thread _runnerThread		= null;
		
	// parent batch id
	private String _strParentUUId		= null;
	
	// parent batch info
	private JexBatchInfo _parentInfo = null;
	
	// parent batch context
	private JexContext _parentContext = null;
	
	// batch 스케쥴 명령
	private String _strBatSchCmd		= null;
	
	// sub batch thread 수
	private int _nSubThrdCnt = -1;
	
	// sub batch info
	private Vector<JexBatchInfo> _listJexBatchInfo =null;
	/**
	 * Bacth 정보 설정
	 */
	public JexBatchInfo(JexBatchInfo parentInfo, String grpId, String uuid, String id, boolean errNextExec, int subThdCnt, List<JexBatchTaskInfo> taskInfos) {
		// The parent's context is read once, here, so it must already be set on the parent or
		// getParentContext() stays null and no parent UUID is found. The parent UUID comes from
		// the batch info of the task running in that context, not from _parentInfo directly.
		super();		
		_strGrpId = grpId;
		_strBatchUUId = uuid;
		_strId = id;
		_bErrNextExec = errNextExec;
		_batchTaskInfos = taskInfos;
		_parentInfo = parentInfo;
		_nSubThrdCnt = subThdCnt;
				
		
		if(_parentInfo != null) {
			_parentContext = _parentInfo.getBatchContext();
			_parentInfo.addSubBatchInfo(this);
		}
		
		if(_parentContext != null && _parentContext.getServiceInfo() instanceof JexBatchTaskInfo) {
			JexBatchTaskInfo serviceInfo = (JexBatchTaskInfo) _parentContext.getServiceInfo();
			if(serviceInfo.getBatchInfo() != null) {
				_strParentUUId = serviceInfo.getBatchInfo().getBatchUUId();
			}
		}
	}
	
	/**
	 * Removal uses equals via Vector.remove; this does nothing when no child was ever added or
	 * after close().
	 */
	protected void removeSubBatchInfo(JexBatchInfo info) {
		if(_listJexBatchInfo != null) {
			_listJexBatchInfo.remove(info);
		}
	}
	
	/**
	 * The list is created lazily, and indexOf stops the same info from being registered twice.
	 */
	protected void addSubBatchInfo(JexBatchInfo info) {
		if(_listJexBatchInfo == null) {
			_listJexBatchInfo = new Vector<JexBatchInfo>();
		}
		if(_listJexBatchInfo.indexOf(info) == -1) {
			_listJexBatchInfo.add(info);
		}
	}
	
	public JexBatchInfo[] getSubJexBatchInfos() {
		// The list is read once and held locked, so close() or a sub-batch coming or going
		// leaves no null slot.
		Vector<JexBatchInfo> list = _listJexBatchInfo;
		if(list != null) {
			synchronized(list) {
				JexBatchInfo[] result = new JexBatchInfo[list.size()];
				list.toArray(result);
				return result;
			}
		}
		// Returns null rather than an empty array when no sub-batch was registered or after
		// close(); getBatchTrace checks for this.
		return null;
	}
	
	public int getSubBatchInfoSize() {
		return _listJexBatchInfo != null ? _listJexBatchInfo.size() : 0;
	}
	
	public JexBatchInfo getParentBatchInfo() {
		return _parentInfo;
	}
	
	public JexContext getParentContext() {
		return _parentContext;
	}
	
	public void setRunnerThread(Thread thread) {
		_runnerThread = thread;
	}
	
	public int getSubThrdCnt() {
		return _nSubThrdCnt;
	}
	
	public Thread getRunnerThread() {
		return _runnerThread;
	}
	
	public void setBatchContext(JexContext context) {
		_context = context;
	}

	public JexContext getBatchContext() {
		return _context;
	}
	
	/**
	 * group id 반환
	 * @return
	 */
	public String getGroupId() {
		return _strGrpId;
	}
	
	/**
	 * 서비스 호출 uuid
	 * @return
	 */
	public String getBatchUUId() {
		return _strBatchUUId;
	}
	
	public String getParentBatchUUId() {
		return _strParentUUId;
	}
	
	/**
	 * 에러 발생시 다음 배치 실행 여부
	 * @return 
	 */
	public boolean isErrNextExec() {
		return _bErrNextExec;
	}
	
	/**
	 * 배치 수행 시작 시간
	 * @return
	 */
	public long getBatchStrDtm() {
		return _lBatchStrDtm;
	}
	
	/**
	 * 배치 수행 종료 시간
	 * @return
	 */
	public long getBatchEndDtm() {
		return _lBatchEndDtm;
	}
	
	/**
	 * 배치 수행 경과 시간
	 * @return
	 */
	public long getBatchPsgDrtm() {
		// The start time is fixed at construction and the end time is 0 until setState(WAITING),
		// so the result is negative before then. A batch started at 1000 and moved to WAITING at
		// 4500 gives 3500.
		return getBatchEndDtm() - getBatchStrDtm();
	}
	
	/**
	 * batch에서 수행되는 벹스 정보 반환
	 * @return
	 */
	public List<JexBatchTaskInfo> getBatchServices() {
		return _batchTaskInfos;
	}
	
	public void setState(JexState state) {
		_StCd = state;
		// WAITING stamps the end time. RUN_INIT resets the result to success with an empty
		// message, so a rerun of the same info does not carry over the last error. Any other state
		// is only stored.
		if(state == JexState.WAITING) {
			_lBatchEndDtm = System.currentTimeMillis();
		}else if(state == JexState.RUN_INIT) {
			// error 초기화
			setResultCode(JexBatchConst.VALUE_BATCH_CODE_SUCCESS);
			setResultMessage("");
		}
	}
	
	public JexState getJexState(String id) {
		return (JexState) this._mapBatchRunInfo.get(KEY_STATE + id);
	}
	
	public void setJexState(String id, JexState state) {
		this._mapBatchRunInfo.put(KEY_STATE + id, state);
		// state가 runnable 일때 마다 업데이트
		if(state == JexState.RUNNABLE) {
			// Every RUNNABLE transition stamps the last-run time and resets all three counts to
			// -1, the same value the getters return for a missing key.
			this._mapBatchRunInfo.put(KEY_LAST_RUN + id, System.currentTimeMillis());
			setTotalCount(id, -1);
			setSuccessCount(id, -1);
			setErrorCount(id, -1);
		}
	}
	
	public int getTotalCount(String id) {
		Integer integer = (Integer) this._mapBatchRunInfo.get( KEY_TOTAL_COUNT + id);
		if(integer == null) return -1;
		return integer.intValue();
	}
	
	/**
	 * Sums only tasks in the list, so map entries for other ids are ignored. The -1 reset value is
	 * added as is: task A just set RUNNABLE (-1) plus task B with 10 gives 9. Success and error
	 * totals below work the same way.
	 */
	public int getTotalCount() {
		int nResult = 0;
		
		Integer integer = null;
		
		for(int i = 0; i < getBatchServices().size(); i++) {
			integer = (Integer) this._mapBatchRunInfo.get( KEY_TOTAL_COUNT + getBatchServices().get(i).getId());
			if(integer != null) {
				nResult += integer.intValue();
			}
		}
		
		return nResult;
	}

	public void setTotalCount(String id, int count) {
		this._mapBatchRunInfo.put(KEY_TOTAL_COUNT + id, count);
	}

	public int getSuccessCount(String id) {
		Integer integer = (Integer) this._mapBatchRunInfo.get( KEY_SUCCESS_COUNT + id);
		if(integer == null) return -1;
		return integer.intValue();
	}
	
	public int getSuccessCount() {
		int nResult = 0;
		
		Integer integer = null;
		
		for(int i = 0; i < getBatchServices().size(); i++) {
			integer = (Integer) this._mapBatchRunInfo.get( KEY_SUCCESS_COUNT + getBatchServices().get(i).getId());
			if(integer != null) {
				nResult += integer.intValue();
			}
		}
		
		return nResult;
	}
	
	public void setSuccessCount(String id, int successCount) {
		this._mapBatchRunInfo.put(KEY_SUCCESS_COUNT + id, successCount);
	}
	
	public int getErrorCount(String id) {
		Integer integer = (Integer) this._mapBatchRunInfo.get( KEY_ERROR_COUNT + id);
		if(integer == null) return -1;
		return integer.intValue();
	}
	
	public int getErrorCount() {
		int nResult = 0;
		
		Integer integer = null;
		
		for(int i = 0; i < getBatchServices().size(); i++) {
			integer = (Integer) this._mapBatchRunInfo.get( KEY_ERROR_COUNT + getBatchServices().get(i).getId());
			if(integer != null) {
				nResult += integer.intValue();
			}
		}
		
		return nResult;
	}
	
	public void setErrorCount(String id, int eCount) {
		this._mapBatchRunInfo.put(KEY_ERROR_COUNT + id, eCount);
	}
	/**
	 * 배치 스케쥴 강제 종료
	 * @return
	 */
	public boolean isStopBatch() {
		return _bStopBatch;
	}
	
	/**
	 * 배치 스케쥴 강지 종료 요청
	 */
	public void stopBatch() {
		// Only sets a flag, which is read back through isStopBatch(); nothing here interrupts the
		// runner thread.
		_bStopBatch = true;
	}
	
	public void setResultCode(String code) {
		this._strResultCode = code;
	}
	
	public String getResultCode() {
		return _strResultCode;
	}
	
	public void setResultMessage(String msg) {
		_strResultMessage = msg;
	}
	
	public void appendResultMessage(String msg) {
		if(StringUtil.isBlank(_strResultMessage)) {
			// A blank message is replaced, otherwise text is joined with a newline: "a" then "b"
			// gives "a\nb".
			_strResultMessage = msg;
		} else {
			_strResultMessage += "\n" + msg;
		}
	}
	
	public String getResultMessage() {
		return _strResultMessage;
	}
	
	public String getId() {
		return _strId;
	}
	
	public String getName() {
		// Always returns the empty string.
		return "";
	}
	
	public JexState getState() {
		return _StCd;
	}
	
	public String getBatSchCmd() {
		return _strBatSchCmd;
	}
	
	public void setBatSchCmd(String cmd) {
		_strBatSchCmd = cmd;
	}
	/**
	 * 스케쥴 중지
	 * @return
	 */
	@Deprecated
	public boolean isStopSchedule() {
		// True only when the schedule command equals the stop constant; setStopSchedule(false)
		// clears any command, not only a stop.
		return JexBatchConst.VALUE_BAT_SCH_CMD_STOP.equals(getBatSchCmd());
	}
	
	/**
	 * 스케쥴 중지
	 * @param b
	 */
	@Deprecated
	public void setStopSchedule(boolean b) {
		setBatSchCmd(b ? JexBatchConst.VALUE_BAT_SCH_CMD_STOP : null);
	}
	
	/**
	 * Steps run in this order: mark TERMINATED, drop the runner thread, unregister from the
	 * parent, then empty and release the task list, which is the same list object passed to the
	 * constructor. Child infos are only removed from the list here, not closed.
	 */
	public void close() {
		this.setState(JexState.TERMINATED);
		this.setRunnerThread(null);
		
		if(_parentInfo != null) {
			_parentInfo.removeSubBatchInfo(this);
		}
		
		if(this._batchTaskInfos != null) {
			this._batchTaskInfos.clear();
			this._batchTaskInfos = null;
		}
		
		if(this._listJexBatchInfo != null) {
			this._listJexBatchInfo.clear();
			this._listJexBatchInfo = null;
		}
	}
}
