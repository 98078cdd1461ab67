// Stand-in for the framework's service output data: a JexData.
package jex.data.impl.svc;

import jex.data.AbstractJexData;

public class JexDataOutSVC extends AbstractJexData {

  private static final long serialVersionUID = 1L;

  public JexDataOutSVC(String id) {
    super(id);
  }
}
