package cn.fenvaza.ldd;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
