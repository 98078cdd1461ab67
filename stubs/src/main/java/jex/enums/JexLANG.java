// Stand-in for the framework's languages.
package jex.enums;

public enum JexLANG {
  KR, DF
}
