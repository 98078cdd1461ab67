// Stand-in for the framework's domain utility: JSON text, error attributes and service method lookup.
package jex.util;

import java.lang.reflect.Method;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import jex.data.JexData;

public class DomainUtil {

  private static final ObjectMapper MAPPER = new ObjectMapper()
      .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

  /**
   * JSON text of a JSONObject, Map, List or JexData.
   */
  public static String toJSONString(Object obj) {
    try {
      return MAPPER.writeValueAsString(obj);
    } catch (Exception e) {
      throw new IllegalArgumentException("JSON write error: " + e.getMessage(), e);
    }
  }

  public static String getErrorCode(JexData data) {
    return data == null ? null : (String) data.getAttribute("_ERROR_CODE_");
  }

  public static String getErrorMessage(JexData data) {
    return data == null ? null : (String) data.getAttribute("_ERROR_MESSAGE_");
  }

  public static Throwable getErrorTrace(JexData data) {
    return data == null ? null : (Throwable) data.getAttribute("ERROR_THROWABLE_");
  }

  /**
   * The public method of that name that takes one JexData.
   */
  public static Method getServiceMethodInfo(String id, Class<?> taskClass, String methodName)
      throws NoSuchMethodException {
    return taskClass.getMethod(methodName, JexData.class);
  }
}
