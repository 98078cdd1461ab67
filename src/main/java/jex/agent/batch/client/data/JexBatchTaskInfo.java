package jex.agent.batch.client.data;

import jex.data.JexData;
import jex.enums.JexServiceType;
import jex.enums.JexState;
import jex.enums.JexTransactionType;
import jex.sys.info.impl.ServiceInfo;
import jex.task.ITaskMonitor;
import jex.util.DomainUtil;

/**
 * One task's view of a batch. Counts and the stop flag live in the shared JexBatchInfo under this
 * task's id, so tasks with different ids keep separate counts.
 */
public class JexBatchTaskInfo extends ServiceInfo implements ITaskMonitor {

    /** 입력 데이터 */
    private JexData _inputData = null;
    /** 배치정보 */
    private JexBatchInfo _info = null;
    /** 상태값 */
    private JexState _state = JexState.INIT;


    /**
     * The service method is resolved from taskClass and methodName here. info must not be null, or
     * every count and stop call fails.
     */
    public JexBatchTaskInfo(String taskId, JexBatchInfo info, Class<?> taskClass, String methodName, JexData input) throws NoSuchMethodException {
        super.setId(taskId);
        super.setTransactioType(JexTransactionType.BATCH);
    	super.setServiceClass(taskClass);
    	super.setServiceMethod(DomainUtil.getServiceMethodInfo(taskId, taskClass, methodName));

        _inputData = input;
        _info = info;
    }

	@Override
	public JexServiceType getServiceType() {
		return JexServiceType.BATCH;
	}

	@Override
	public JexTransactionType getTransactioType() {
		return JexTransactionType.BATCH;
	}

    @Override
    public JexBatchInfo getBatchInfo() {
        return _info;
    }

    /**
     * TASK에 대한 입력 데이터를 받습니다.
     * @return 입력 데이터
     */
	@Override
    public JexData getInputData() {
        return _inputData;
    }

    /**
     * 배치 총 카운트를 설정합니다.
     * @param count 전체 카운트
     */
	@Override
    public void setTotalCount(int count){
        getBatchInfo().setTotalCount(getId(), count);
    }

	/**
	 * 배치 수행 오류 카운트를 설정합니다.
	 * @param count 오류 카운트
	 */
	@Override
    public void setErrorCount(int count){
        getBatchInfo().setErrorCount(getId(), count);
    }

	/**
	 * 전체 성공 카운트를 설정합니다.
	 * @param count 성공 카운트
	 */
	@Override
    public void setSuccessCount(int count){
        getBatchInfo().setSuccessCount(getId(), count);
    }

	/**
	 * 전체 카운트를 받습니다.
	 * @return the totalCount
	 */
	@Override
    public int getTotalCount() {
		return getBatchInfo().getTotalCount(getId());
	}

	/**
	 * 배치 수행 오류 건수를 받습니다.
	 * @return the errorCount
	 */
	@Override
    public int getErrorCount() {
		return getBatchInfo().getErrorCount(getId());
	}

	/**
	 * 전체 성공 건수를 받습니다.
	 * @return the successCount
	 */
	@Override
    public int getSuccessCount() {
		return getBatchInfo().getSuccessCount(getId());
	}

	/**
	 * working task가 멈추도록 설정한 값입니다.
	 *
	 * @return
	 */
	@Override
	public boolean isStopTask() {
	    // The stop flag belongs to the whole batch: stopping the batch stops every task that
	    // shares this JexBatchInfo.
	    return getBatchInfo().isStopBatch();
	}

    @Override
    public JexState getState() {
        return _state;
    }

    /**
     * 상태를 설정합니다.
     * @param state the state to set
     */
    public void setState(JexState state) {
        // The state is kept only on this task, not in the batch info, and starts as INIT.
        _state = state;
    }
}
