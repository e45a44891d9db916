package com.solrofen.smokebeat;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ixrevo.smokebeat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "smokebeat";
  public static final int VERSION_CODE = 34310;
  public static final String VERSION_NAME = "3.4.3.1";
  // Fields from build type: release
  public static final String BASE_URL = "https://app.backend.example/service/api/v1.0";
}
