package com.alvinex.wzcq.xy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alvinex.wzcq.xy";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 475;
  public static final String VERSION_NAME = "3.0.25.475";
}
