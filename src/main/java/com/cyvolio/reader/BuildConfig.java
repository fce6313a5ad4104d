package com.cyvolio.reader;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyvolio.reader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "c360";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "2.21";
  // Fields from product flavor: c360
  public static final String channel_id = "360";
  public static final String channel_pay = "yuedu360";
}
