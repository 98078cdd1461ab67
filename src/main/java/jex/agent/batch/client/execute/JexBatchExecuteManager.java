package jex.agent.batch.client.execute;

import java.util.Vector;

import jex.agent.batch.client.data.JexBatchInfo;
import jex.sys.JexSystemConfig;
import jex.util.JexUtil;
import jex.util.executer.JexExecuter;

public class JexBatchExecuteManager {

	/** 배치 실행 사이즈 키 */
	public static final String KEY_EXECUTER_MAX = "JEX.batch.executer.max"; //Executer 사이즈 전체
	/** 실행중인 배치정보 */
	private Vector<JexBatchInfo> _listExecute = new Vector<JexBatchInfo>();
	/** 배치 수행 객체 */
	private JexExecuter _executer = null;

	public JexBatchExecuteManager() {
		// getMaxExecuterSize() is called from the constructor, so an override runs before the
		// subclass's own fields are set.
		_executer = new JexExecuter(new JexBatchWorkerCreater(this), 1, 1, getMaxExecuterSize(), 1000 * 60);
	}

	protected int getMaxExecuterSize() {
		try {
			// A missing or unreadable batch/max setting, or any Throwable, gives 500.
			return JexUtil.toInt(JexSystemConfig.get("batch", "max"), 500);
		} catch (Throwable t) {
			return 500;
		}
	}

	protected JexExecuter getExecuter() {
		return _executer;
	}

	public int getExecuteThreadCount() {
		return getExecuter().getWorkerSize();
	}

	public int getExecuteThreadIdleCount() {
		return getExecuter().getIdleWorkerSize();
	}

	public int getExecuteQueueCount() {
		return getExecuter().getJobQueueSize();
	}

	public void executeBatch(JexBatchInfo info) {
		_executer.execute(info);
	}

	/**
	 * 매니저를 중지합니다.
	 */
	public void stopManager() {

	}

	/**
	 * 실행중인 배치 정보 리스트 크기
	 * @return 배치 정보 리스트 크기
	 */
	public int size() {
		return _listExecute.size();
	}

	/**
	 * 배치 작업 정보를 받습니다.
	 * @return 배치 작업 정보
	 */
	public JexBatchInfo[] getBatchClientInfo() {
		// Copies the list so callers can iterate without holding the Vector's lock. If the list
		// shrinks between size() and toArray, trailing slots stay null; if it grows, toArray
		// returns a new array.
		JexBatchInfo[] result = new JexBatchInfo[_listExecute.size()];
		result = _listExecute.toArray(result);
		return result;
	}

	/**
	 * 아이디로 배치를 찾습니다.
	 * @param id 아이디
	 * @return 찾은 배치 객체, 없으면 NULL
	 */
	public JexBatchInfo getBatchClientInfo(String id) {
		JexBatchInfo[] infos = getBatchClientInfo();
		for(JexBatchInfo info : infos) {
			if(info == null) continue;
			// id must not be null.
			if (id.equals(info.getId())) return info;
		}
		return null;
	}


	/**
	 * add batch info.
	 * @param info 배치 정보
	 */
	protected void addBatchInfo(JexBatchInfo info) {
		// Must be called on the thread that runs the batch, because that thread is recorded as its
		// runner. removeBatchInfo clears it.
		info.setRunnerThread(Thread.currentThread());
		_listExecute.add(info);
	}

	/**
	 * remove batch info.
	 * @param info 배치 정보
	 */
	protected void removeBatchInfo(JexBatchInfo info) {
		_listExecute.remove(info);
		info.setRunnerThread(null);
	}
}
