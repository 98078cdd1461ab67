/*
 * Six named states for a batch agent, from INIT through SHUTDOWN.
 */
package jex.batch.common;

public enum JexBatchAgentState {
    INIT, RESTART, CONNECT, DISCONNECT, CLOSE, SHUTDOWN
}
