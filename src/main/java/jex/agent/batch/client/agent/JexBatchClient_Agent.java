/*
 * Exposes batch operations as the agent work items BC001 to BC005, each taking a JSON input and
 * returning a JSON result. initiation() starts one state manager thread. destroy() blocks until
 * JexBatchTaskUtil reports no executing batches, then stops, interrupts and drops that thread, so
 * a later initiation() builds a fresh one. Start, state, stop and trace find running batches
 * through JexBatchTaskUtil by BATCH_ID; the state lookup falls back to JexBatchInfoLostData keyed
 * by BATCH_UUID. Restart hands a ClientRestartRobot to a new thread and returns at once.
 */
package jex.agent.batch.client.agent;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jex.agent.JexAgentUtil;
import jex.agent.annotation.JexAgentService;
import jex.agent.annotation.JexAgentWork;
import jex.agent.batch.client.BatchClientUtil;
import jex.agent.batch.client.ClientRestartRobot;
import jex.agent.batch.client.JexBatchClientStateManager;
import jex.agent.batch.client.JexBatchTaskUtil;
import jex.agent.batch.client.data.JexBatchInfo;
import jex.agent.batch.client.data.JexBatchInfoLostData;
import jex.agent.service.IAgentService;
import jex.batch.common.util.JexBatchUtil;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.json.JSONObject;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.util.DomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * @FileName	: JexBatchClient_Agent.java
 * @DESC		: 원격 배치 수행 서비스
 */
@JexAgentService(id = "JEXBATCH", name = "Jex 배치 서비스", clientOnlyService=true)
public class JexBatchClient_Agent implements IAgentService {
	private static final JexLogger LOG = JexBatchUtil.getBatchLogger(JexBatchClient_Agent.class);

	public static final String KEY_RESTART_SHELL = "call_robot";
	
	// debug 모드시 start wait
	private int _nDebugWaitTime = 0;
	
	private JexBatchClientStateManager _stateManager = null;
	
	public JexBatchClient_Agent() {
		if(JexSystem.isDebugMode()) {
			// Read only in debug mode, with 0 as the fallback given to toInt; any value below 1
			// makes prefixStartBatch return without waiting.
			_nDebugWaitTime = JexUtil.toInt(JexSystem.getProperty("JEX.batch.start.wait"), 0);
		}
	}
	
	/**
	 * this method called first on agent engine initiation
	 */	
	public void initiation() {
		// The null check keeps a repeated initiation() from starting a second manager thread.
		if(_stateManager == null) {
			_stateManager = new JexBatchClientStateManager();
			_stateManager.start();
		}
	}
	
	/**
	 * this method called last on agent engine destroy
	 */
	public synchronized void destroy() {
		// batch가 종료될때 까지
		while(JexBatchTaskUtil.getExecuteSize() > 0) {
			// destroy() is synchronized, so this thread holds the monitor that wait(100) needs. It
			// polls every 100 ms with no overall timeout, and an interrupt is swallowed so the
			// loop keeps going.
			try {wait(100);} catch(Throwable e){}
		}
		
		// state manager close
		if(_stateManager != null) {
			// Each shutdown step has its own try, so a failing stopManager() still lets the
			// interrupt run; clearing the field lets initiation() start again.
			try {_stateManager.stopManager();} catch(Throwable e){}
			try {_stateManager.interrupt();} catch(Throwable e){}
			_stateManager = null;
		}
	}
	
	/**
	 * Batch 스케쥴 정보 수행 초기 진입 service
	 * @param input
	 * @return
	 * @throws Throwable 
	 */
	@JexAgentWork(id="BC001", name="배치 스케쥴 실행")
	public JSONObject startBatch(JSONObject input) throws Throwable {
		JSONObject result = new JSONObject();
		
		// Returns an empty result, so the caller learns nothing of the batch's outcome here;
		// exceptions from performBatch propagate to the engine.
		JexBatchTaskUtil.performBatch(input);
				
		return result;
	}
	
	
	/**
	 * A String is parsed as JSON and a JSONObject is used as is; any other type, including null,
	 * gives an empty map. Null keys and values are skipped and the rest are stringified, so
	 * {"A":1,"B":null} becomes {A="1"}.
	 */
	protected Map<String, String> changeParameter(Object obj) {
		
		Map<String, String> result = new HashMap<String, String>();
		
		JSONObject json = null;
		if(obj instanceof String){
			json = JSONObject.fromObject(String.valueOf(obj));
		}else if(obj instanceof JSONObject){
			json = (JSONObject) obj;
		}
		
		if(json != null){
			Enumeration<Object> enu = json.keys();
			while(enu != null && enu.hasMoreElements()){
				Object objKey = enu.nextElement();
				if(objKey == null) continue;
				Object objValue = json.get(objKey);
				if(objValue == null) continue;
				result.put(String.valueOf(objKey), String.valueOf(objValue));
			}
		}
		
		return result;
	}
	
	/**
	 * Waits on batchInfo's own monitor for up to _nDebugWaitTime ms; a notify on that object ends
	 * the pause early, and an interrupt is ignored. With the property set to 3000, a debug start
	 * pauses up to 3 seconds.
	 */
	protected void prefixStartBatch(JexBatchInfo batchInfo) {
		if(!JexSystem.isDebugMode() || _nDebugWaitTime < 1) return;
		synchronized(batchInfo) {
			try {
				LOG.debug("Start Wait for :: " + _nDebugWaitTime);
				batchInfo.wait(_nDebugWaitTime);
			} catch(Throwable t) {
			}
		}
	}
	
	/**
	 * 실행중인 Batch 정보를 반환한다.
	 * @param input
	 * @return
	 */
	@JexAgentWork(id="BC002", name="실행중인 배치 정보 반환")
	public JSONObject getBatchStateInfo(JSONObject input) throws JexException, JexBIZException, IOException {
		JSONObject result = new JSONObject();

		// batch info 조회
		JexBatchInfo info = JexBatchTaskUtil.getBatchClientInfo(input.getString("BATCH_ID"));
		// Matching the UUID as well as the id tells the current run apart from another run under
		// the same BATCH_ID; a mismatch is handled like a lost batch.
		if (info != null && info.getBatchUUId().equals(input.getString("BATCH_UUID"))) {
			// data 구성 함
			BatchClientUtil.toJSONData(info, result);
		} 
		else {
			// clinet에서 lost 된 정보일때
			JSONObject updateInfo = JexBatchInfoLostData.getInstance().get(input.getString("BATCH_UUID"));
			if(updateInfo != null){
				result.putAll(updateInfo);
			} else {
				// 해당 batch 정보 없음 BATCH ID 값을 ""
				result.put("BATCH_ID", "");
			}
		}

		return result;
	}
	
	/**
	 * 실행중인 Batch 를 중지 한다.
	 * @param input
	 * @return
	 */
	
	@JexAgentWork(id="BC003", name="실행중인 배치 중지")
	public JSONObject stopBatch(JSONObject input) throws JexException, JexBIZException, IOException{
		JSONObject result = new JSONObject();
		String strBatchId = input.getString("BATCH_ID");
		JexBatchInfo clientInfo = JexBatchTaskUtil.getBatchClientInfo(strBatchId);
		if(clientInfo != null){
			// FORCE_STP_YN
			if("Y".equalsIgnoreCase(input.getString("FORCE_STP_YN"))) {
				if(clientInfo.getBatchContext() != null) {
					clientInfo.getBatchContext().setForceStop(true);
				}
			} else {
				if(clientInfo.getBatchContext() != null) {
					clientInfo.getBatchContext().setStop(true);
				}
				clientInfo.stopBatch();
			}
		} else {
			throw new JexBIZException("BAT0002",new String[]{"해당 배치정보를 찾을수 없습니다.",strBatchId});
		}
		return result;
	}
	
	
	@JexAgentWork(id="BC004", name="Batch Application Server restart")
	public JSONObject restartAppServer(JSONObject input) throws JexException, JexBIZException, IOException{
		JSONObject result = new JSONObject();
		ClientRestartRobot robot = null;
		
		// force restart
		if(JexUtil.toBoolean(input.getString("FORCE_STP_YN"),false)) {
			// Here FORCE_STP_YN is parsed by toBoolean with default false, unlike the "Y"
			// comparison in stopBatch; a true value passes false as the robot's second argument,
			// otherwise true is passed.
			robot = new ClientRestartRobot(KEY_RESTART_SHELL, false, JexAgentUtil.getBoxId(input), JexAgentUtil.getAgentId(input));
		}
		else {
			robot = new ClientRestartRobot(KEY_RESTART_SHELL,true, JexAgentUtil.getBoxId(input), JexAgentUtil.getAgentId(input));
		}
		
		// The robot runs on its own thread, so the empty reply goes back before the restart
		// proceeds.
		new Thread(robot).start();
		
		if(LOG.isDebug()) {
			LOG.debug("restart 요청 완료 !!");
		}
		return result;
	}
	
	@JexAgentWork(id="BC005", name="배치 Trace 정보 반환")
	public JSONObject getBatchTrace(JSONObject input) throws JexException, JexBIZException, IOException {
		JSONObject result = new JSONObject();
		// batch info 조회
		// batch 쓰레드만 Trace
		if(!StringUtil.isBlank(input.getString("BATCH_ID"))){
			JexBatchInfo clientInfo = JexBatchTaskUtil.getBatchClientInfo(input.getString("BATCH_ID"));
			// 현재 실행중인 batch
			if(clientInfo != null){
				StringBuilder sb = new StringBuilder();
				Thread thread = clientInfo.getRunnerThread();
				if(thread != null) {
					// getStackTrace() takes a fresh snapshot; a runner that has already finished
					// yields an empty frame list, but its header is still written.
					printTrace(thread, thread.getStackTrace(), sb);
				}
				JexBatchInfo[] childInfos = clientInfo.getSubJexBatchInfos();
				// sub batch 처리
				if(childInfos != null){
					for(int i = 0; i < childInfos.length; i++ ){
						thread = childInfos[i].getRunnerThread();
						if(thread != null) {
							sb.append("\n").append("SubBatch [").append(i).append("]").append("\n");
							printTrace(thread, thread.getStackTrace(), sb);
						}
					}
				}
				// result
				result.put("RSLT_MSG", sb.toString());
			}
			else{
				// 없을때도 Trace
				if(LOG.isInfo()) {
					JexBatchInfo[] infos = JexBatchTaskUtil.getBatchClientInfo();
					if(infos != null && infos.length >= 1){
						LOG.info("[getBatchTrace] JexBatchInfo Size :: " + infos.length);
					} else {
						LOG.info("[getBatchTrace] JexBatchInfo Size :: 0");
					}
					if(infos != null) {
						for(JexBatchInfo info : infos){
							LOG.info("[getBatchTrace] JexBatchInfo :: " + info.getId() + "::" + info.getState() + "::" + info.getRunnerThread());
						}
					}
				}
			}
		}
		else{
			// 전체 Thread 정보
			Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
			
			// trace info
			StringBuilder sb = new StringBuilder();
			
			if(map != null) {
				Iterator<Thread> ite = map.keySet().iterator();
				Thread thread = null;
				StackTraceElement[] trace = null;
				while(ite != null && ite.hasNext()) {
					thread = ite.next();
					if(thread == null) continue;
					trace = map.get(thread);
					if(trace == null) continue;
					printTrace(thread, trace, sb);
				}
			}
			
			result.put("RSLT_MSG", sb.toString());
		}
		if(LOG.isDebug()) {
			LOG.debug("[getBatchTrace] Result  :: "+ DomainUtil.toJSONString(result));
		}
		return result;
	}
	
	/**
	 * 쓰레드별 trace 정보를 만든다.
	 * @param thread
	 * @param trace
	 * @param sb
	 */
	private void printTrace(Thread thread, StackTraceElement[] trace, StringBuilder sb) {
		// Writes a jstack-like block, separating threads with a newline once sb is non-empty. A
		// non-daemon thread "main" with priority 5 and id 1 gives "\"main\" prio=5 tid=1",
		// followed by one "\tat frame" line per stack element.
		if(thread == null) return;
		if(trace == null) return;
		
		if(sb.length() > 0) {
			sb.append("\n");
		}
	
		sb.append("\"").append(thread.getName()).append("\"");   
    	if (thread.isDaemon())                  
        	sb.append(" daemon ");
    	sb.append(" prio=").append(thread.getPriority());
    	sb.append(" tid=").append(thread.getId()).append("\n");
	
    	for (StackTraceElement t : trace) {
    		sb.append("\tat ").append(t).append("\n");
    	}
	}
}
