// Stand-in for the framework's map data: a JexData whose attributes are its map entries.
package jex.data;

import java.util.LinkedHashMap;

import jex.enums.JexIOType;

public class JexDataMap extends LinkedHashMap<String, Object> implements JexData {

  private static final long serialVersionUID = 1L;

  private String _strId = null;

  public JexDataMap(String id, JexIOType ioType) {
    _strId = id;
  }

  public String _getId() {
    return _strId;
  }

  public Object getAttribute(String key) {
    return get(key);
  }

  public void setAttribute(String key, Object value) {
    put(key, value);
  }
}
