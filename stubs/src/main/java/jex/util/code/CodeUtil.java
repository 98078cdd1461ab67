// Stand-in for the framework's code catalogue loader: <codes><code id lang msg sub/></codes> through the JDK's XML parser.
package jex.util.code;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CodeUtil {

  /**
   * Reads code -> language -> {message, sub message} into result; an existing entry is replaced
   * only when overwrite is set.
   */
  public static void loadCode(Map<String, Map<String, String[]>> result, String name,
      InputStream input, boolean overwrite) {
    try {
      NodeList codes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input)
          .getElementsByTagName("code");
      for (int i = 0; i < codes.getLength(); i++) {
        Element code = (Element) codes.item(i);
        Map<String, String[]> langs = result.computeIfAbsent(code.getAttribute("id"),
            k -> new HashMap<String, String[]>());
        if (overwrite || !langs.containsKey(code.getAttribute("lang"))) {
          langs.put(code.getAttribute("lang"),
              new String[] { code.getAttribute("msg"), code.getAttribute("sub") });
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException(name + " load error", e);
    }
  }
}
