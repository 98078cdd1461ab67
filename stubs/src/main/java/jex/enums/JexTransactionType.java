// Stand-in for the framework's transaction types.
package jex.enums;

public enum JexTransactionType {
  BATCH
}
