/*
 * Cannot be instantiated, and performBatch returns 0 for any id.
 */
package jex.agent.batch.local;

public class LocalBatchManager {
    private LocalBatchManager() {}
    
    public static int performBatch(String id) {
        return 0;
    }
}
