package com.renbero.trip.client.pack;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renbero.trip.client.pack";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final int VERSION_CODE = 9756;
  public static final String VERSION_NAME = "V6.1.10.56";
  public static final String HOST = "https://api.trip.example/";
  public static final String H5_HOST = "https://h5.trip.example/";
  public static final String IMG_SERVER = "https://assets.trip.example/";
  public static final boolean IS_ENCRYPT = true;
  public static final String VERSION_DATA = "version_placeholder";
}
