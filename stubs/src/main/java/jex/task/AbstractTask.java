// Stand-in for the framework's task base class: the current context's stop flags.
package jex.task;

import jex.JexContext;

public abstract class AbstractTask {

  protected boolean isStop() {
    JexContext context = JexContext.getContext(false);
    return context != null && context.isStop();
  }

  protected boolean isForceStop() {
    JexContext context = JexContext.getContext(false);
    return context != null && context.isForceStop();
  }
}
