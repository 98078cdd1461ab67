/*
 * Checks JexBatchMessage's catalogue lookups. Arguments fill the placeholders, the JexLANG.DF form
 * has its own text, and a message given no arguments keeps {0}. BAT0002 has a sub-message. An
 * unknown code yields its arguments joined by a space and a null sub-message.
 */
package jex.batch.common.msg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jex.enums.JexLANG;

public class JexBatchMessageTest {

  @Test
  public void messagesComeFromTheCatalogueWithTheirArguments() {
    assertEquals("x (BATCH_ID : B1)", JexBatchMessage.getMessage("BAT0002", "x", "B1"));
    assertEquals("Batch not found: x (BATCH_ID: B1)",
        JexBatchMessage.getMessage(JexLANG.DF, "BAT0002", "x", "B1"));
    assertEquals("Batch run info error: {0}", JexBatchMessage.getMessage(JexLANG.DF, "BAT0000"));
    assertEquals("실행중인 배치가 아닙니다.", JexBatchMessage.getSubMessage("BAT0002"));
  }

  @Test
  public void anUnknownCodeGivesTheArgumentsAlone() {
    assertEquals("a b", JexBatchMessage.getMessage("NOPE", "a", "b"));
    assertEquals(null, JexBatchMessage.getSubMessage("NOPE"));
  }
}
