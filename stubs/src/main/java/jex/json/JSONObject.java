// Stand-in for the framework's JSON object: an insertion-ordered map, parsed with Jackson.
package jex.json;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import jex.util.DomainUtil;

public class JSONObject extends LinkedHashMap<String, Object> {

  private static final long serialVersionUID = 1L;
  private static final ObjectMapper MAPPER = new ObjectMapper();

  public Enumeration<Object> keys() {
    return Collections.enumeration(new ArrayList<Object>(keySet()));
  }

  /**
   * String.valueOf of the value, null when absent.
   */
  public String getString(String key) {
    Object value = get(key);
    return value == null ? null : String.valueOf(value);
  }

  public JSONArray getJSONArray(String key) {
    return (JSONArray) get(key);
  }

  /** The JSON text, which fromObject reads back. */
  @Override
  public String toString() {
    return DomainUtil.toJSONString(this);
  }

  /**
   * Parses JSON text given as a String or an InputStream.
   */
  public static JSONObject fromObject(Object obj) {
    try {
      Object parsed = obj instanceof InputStream ? MAPPER.readValue((InputStream) obj, Map.class)
          : MAPPER.readValue(String.valueOf(obj), Map.class);
      return (JSONObject) convert(parsed);
    } catch (Exception e) {
      throw new IllegalArgumentException("JSON parse error: " + e.getMessage(), e);
    }
  }

  /** Nested maps become JSONObject and lists JSONArray. */
  private static Object convert(Object value) {
    if (value instanceof Map) {
      JSONObject json = new JSONObject();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        json.put(String.valueOf(entry.getKey()), convert(entry.getValue()));
      }
      return json;
    }
    if (value instanceof List) {
      JSONArray array = new JSONArray();
      for (Object item : (List<?>) value) {
        array.add(convert(item));
      }
      return array;
    }
    return value;
  }
}
