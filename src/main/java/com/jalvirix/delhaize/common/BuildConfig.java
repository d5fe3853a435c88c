package com.jalvirix.delhaize.common;

public final class BuildConfig {
  public static final String APPLICATION_ID = "be.delhaize";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "BeCommonBe";
  public static final String FLAVOR_env = "Be";
  public static final String FLAVOR_region = "BeCommon";
  public static final int VERSION_CODE = 1466397295;
  public static final String VERSION_NAME = "7.4.3.0";
}
