package com.norteza.opioid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "dalvirel.innotech.opioid";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 133;
  public static final String VERSION_NAME = "2.4.0";
}
