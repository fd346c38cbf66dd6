package com.yy.base;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.yy.base";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "libNt-2.1.0.15";
  public static final String DEV_LINE = "origin/hago-sdk-nt_release_maint";
  public static final boolean IS_BETA_PACKAGE = false;
  public static final boolean IS_CP_PACKAGE = false;
  public static final boolean IS_LOCAL_BUILD = false;
  public static final boolean IS_PARTY_SDK = true;
  public static final boolean WITH_ENV_SETTING = false;
}
