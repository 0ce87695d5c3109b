package com.rallelio.westplane;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.rallelio.westplane";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 164;
  public static final String VERSION_NAME = "1.6.4";
}
