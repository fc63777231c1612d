package com.valnovio.talrizo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.valnovio.talrizo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sll_360";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "2.5.0.3";
}
