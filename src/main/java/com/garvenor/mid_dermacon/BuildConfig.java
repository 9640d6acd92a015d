package com.garvenor.mid_dermacon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.medivision.dermacon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dermacon";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.6";
}
