// Stand-in for the framework's run states.
package jex.enums;

public enum JexState {
  NEW, INIT, RUN_INIT, RUNNABLE, WAITING, SHUTDOWN, TERMINATED
}
