// Stand-in for the framework's service input data: a JexData with a field map.
package jex.data.impl.svc;

import java.util.HashMap;
import java.util.Map;

import jex.data.AbstractJexData;

public class JexDataInSVC extends AbstractJexData {

  private static final long serialVersionUID = 1L;

  private Map<String, Object> _map = new HashMap<String, Object>();

  public JexDataInSVC(String id) {
    super(id);
  }

  public Map<String, Object> getMap() {
    return _map;
  }
}
