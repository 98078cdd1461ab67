/*
 * Checks that LocalBatchManager.performBatch returns 0 for batch B16.
 */
package jex.agent.batch.local;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LocalBatchManagerTest {

  @Test
  public void aLocalBatchReturnsZero() {
    assertEquals(0, LocalBatchManager.performBatch("B16"));
  }
}
