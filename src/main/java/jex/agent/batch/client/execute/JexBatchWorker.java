/*
 * Adapts JexBatchPerfrom to the executor's worker interface: each object passed to process is cast
 * to JexBatchInfo and run with the duplicate-run check.
 */
package jex.agent.batch.client.execute;

import jex.agent.batch.client.data.JexBatchInfo;
import jex.util.executer.IWorker;

public class JexBatchWorker implements IWorker {

	private JexBatchExecuteManager _manager = null;

	public JexBatchWorker(JexBatchExecuteManager manager) {
		_manager = manager;
	}

	@Override
	public void initiation() {

	}

	protected JexBatchExecuteManager getManager() {
		return _manager;
	}

	@Override
	public void process(Object obj) throws Throwable {
		performBatch((JexBatchInfo)obj);
	}

	@Override
	public void destroy() {

	}

	@Override
	public void processWhiteObject(boolean coreWorker) {

	}

	private void performBatch(JexBatchInfo info) {
	    try {
	        getManager().addBatchInfo(info);
	        JexBatchPerfrom.performBatch(info);
	    } finally {
	        // Sits in finally so the batch is removed from the manager whether or not the run
	        // throws.
	        getManager().removeBatchInfo(info);
	    }
	}
}
