package com.dorvolin.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dorvolin.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xbFt";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "v4.0.86";
  public static final String flavorHead = "xb";
  public static final String flavorTail = "ft";
}
