package com.lanvitix.jb_clube;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lanvitix.jb_clube_2029";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 356;
  public static final String VERSION_NAME = "1.0.356";
  public static final String AUTH_URI = "www.auth-server.example/";
  public static final String CLUB_ID = "2029";
}
