package com.syteza.ngaridoctor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syteza.ngaridoctor.zlys";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zlysTest";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
}
