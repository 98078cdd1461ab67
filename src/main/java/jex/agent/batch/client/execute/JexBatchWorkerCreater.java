/*
 * Factory the executor uses to build batch workers; every worker it creates shares the one
 * JexBatchExecuteManager given to the constructor.
 */
package jex.agent.batch.client.execute;

import jex.util.executer.IWorker;
import jex.util.executer.IWorkerCreator;

public class JexBatchWorkerCreater implements IWorkerCreator {

	private JexBatchExecuteManager _manager = null;
	
	public JexBatchWorkerCreater (JexBatchExecuteManager manager) {
		_manager = manager;
	}
	
	protected JexBatchExecuteManager getManager() {
		return _manager;
	}

	@Override
	public IWorker createWorker() {
		return new JexBatchWorker(getManager());
	}

}
