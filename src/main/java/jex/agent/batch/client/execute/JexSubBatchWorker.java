/*
 * Runnable that runs one sub-batch via performSubBatch, which skips the duplicate-run check.
 */
package jex.agent.batch.client.execute;

import jex.agent.batch.client.data.JexBatchInfo;

public class JexSubBatchWorker implements Runnable {

    /** Perform 정보 */
    private JexBatchInfo _info = null;

    public JexSubBatchWorker(JexBatchInfo info) {
        _info = info;
    }

    @Override
    public void run() {
        JexBatchPerfrom.performSubBatch(_info);
    }
}
