package com.zendavel.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zendavel.qsirch";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavorPublish";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "2.1.6.0.20251113";
  public static final boolean Is_Project_QuMagie = false;
  public static final int CLOUD_SERVER_SITE = 3;
  public static final boolean TUTK_DO_NOT_RECONNECT = false;
}
