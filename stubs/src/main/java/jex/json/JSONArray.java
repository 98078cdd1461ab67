// Stand-in for the framework's JSON array: a list of JSON values.
package jex.json;

import java.util.ArrayList;

import jex.util.DomainUtil;

public class JSONArray extends ArrayList<Object> {

  private static final long serialVersionUID = 1L;

  public JSONObject getJSONObject(int index) {
    return (JSONObject) get(index);
  }

  /** The JSON text. */
  @Override
  public String toString() {
    return DomainUtil.toJSONString(this);
  }
}
