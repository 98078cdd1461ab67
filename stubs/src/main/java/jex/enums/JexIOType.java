// Stand-in for the framework's data direction.
package jex.enums;

public enum JexIOType {
  INPUT
}
