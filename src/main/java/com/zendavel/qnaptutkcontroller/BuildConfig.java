package com.zendavel.qnaptutkcontroller;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zendavel.qnaptutkcontroller";
  public static final String BUILD_TYPE = "release";
  public static final int CLOUD_SERVER_SITE = 3;
}
