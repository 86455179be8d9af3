package kr.prinevo.willmsg;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="kr.prinevo.willmsg.permission.C2D_MESSAGE";
  }
}
