// Stand-in for the framework's data interface: an id and attributes.
package jex.data;

public interface JexData {

  String _getId();

  Object getAttribute(String key);

  void setAttribute(String key, Object value);
}
