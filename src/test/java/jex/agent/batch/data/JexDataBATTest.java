/*
 * Checks that JexDataInBAT copies the input map when it is built, so later puts do not reach it,
 * and that hasField answers true for any name. It also checks that reversing it gives a
 * JexDataOutBAT with the same id, and that reversing that again keeps the id.
 */
package jex.agent.batch.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class JexDataBATTest {

  @Test
  public void inputIsCopiedAndTheReverseIsTheOtherKindWithTheSameId() {
    Map<String, Object> input = new HashMap<String, Object>();
    input.put("A", "1");
    JexDataInBAT in = new JexDataInBAT("B15", input);
    input.put("B", "2");
    assertEquals("1", in.getMap().get("A"));
    assertNull(in.getMap().get("B"));
    assertTrue(in.hasField("ANY"));

    JexDataOutBAT out = in.createReverseDataImpl();
    assertEquals("B15", out._getId());
    assertTrue(out.hasField("ANY"));
    assertEquals("B15", out.createReverseDataImpl()._getId());
  }
}
