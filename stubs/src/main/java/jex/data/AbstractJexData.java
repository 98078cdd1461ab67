// Stand-in for the framework's base data class: an id and attributes.
package jex.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractJexData implements JexData, Serializable {

  private static final long serialVersionUID = 1L;

  private String _strId = null;
  private Map<String, Object> _mapAttribute = new HashMap<String, Object>();

  public AbstractJexData() {
  }

  protected AbstractJexData(String id) {
    _strId = id;
  }

  public String _getId() {
    return _strId;
  }

  public Object getAttribute(String key) {
    return _mapAttribute.get(key);
  }

  public void setAttribute(String key, Object value) {
    _mapAttribute.put(key, value);
  }
}
