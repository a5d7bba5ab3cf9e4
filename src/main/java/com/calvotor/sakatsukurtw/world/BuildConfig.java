package com.calvotor.sakatsukurtw.world;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calvotor.sakatsukurtw.world";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.1.2";
  public static final int VERSION_CODE = 140;
}
