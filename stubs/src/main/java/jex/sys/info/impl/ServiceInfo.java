// Stand-in for the framework's service info: the task class and method a batch task calls by reflection.
package jex.sys.info.impl;

import java.lang.reflect.Method;

import jex.data.JexData;
import jex.enums.JexServiceType;
import jex.enums.JexTransactionType;

public abstract class ServiceInfo {

  private String _strId = null;
  private JexTransactionType _transactionType = null;
  private Class<?> _serviceClass = null;
  private Method _serviceMethod = null;

  public void setId(String id) {
    _strId = id;
  }

  public String getId() {
    return _strId;
  }

  public void setTransactioType(JexTransactionType type) {
    _transactionType = type;
  }

  public JexTransactionType getTransactioType() {
    return _transactionType;
  }

  public void setServiceClass(Class<?> serviceClass) {
    _serviceClass = serviceClass;
  }

  public void setServiceMethod(Method method) {
    _serviceMethod = method;
  }

  public abstract JexServiceType getServiceType();

  /**
   * Calls the method on a new instance of the service class; an InvocationTargetException goes to
   * the caller.
   */
  public JexData invokeService(JexData data) throws Throwable {
    Object task = _serviceClass.getDeclaredConstructor().newInstance();
    return (JexData) _serviceMethod.invoke(task, data);
  }
}
