package com.ro.mapping.base;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.ro.mapping.base";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "RP";
  public static final long BUILD_TIMESTAMP = 1781521422919L;
}
