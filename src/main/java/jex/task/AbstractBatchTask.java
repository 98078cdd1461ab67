/*
 * Batch-task base class that hands sub-batch data to a utility and exposes the parent's stop and
 * force-stop state.
 */
package jex.task;

import jex.agent.batch.client.JexBatchTaskUtil;
import jex.data.JexData;
import jex.exception.JexException;

public abstract class AbstractBatchTask extends AbstractTask
{
	/**
	 * Delegates entirely to JexBatchTaskUtil.performSubBatch, so any JexException it raises
	 * reaches the caller.
	 */
	public void executeSubBatch(JexData data) throws JexException 
	{
		JexBatchTaskUtil.performSubBatch(data);
	}
	
	public boolean isStopBatch()
	{
		return super.isStop();
	}
	
	public boolean isForceStopBatch()
	{
		return super.isForceStop();
	}
}
