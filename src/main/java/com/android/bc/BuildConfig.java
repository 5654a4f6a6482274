package com.android.bc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mcu.farmcamtwo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "FarmCamTwo";
  public static final int VERSION_CODE = 342;
  public static final String VERSION_NAME = "4.16.6.4";
  public static final int VALUE = 1;
}
