// Stand-in for the framework's service types.
package jex.enums;

public enum JexServiceType {
  BATCH
}
