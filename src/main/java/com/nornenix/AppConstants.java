package com.nornenix;

/**
 * Fixed build values; DEBUG is false for this release build of the all flavor.
 */
public final class AppConstants {
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "all";
    public static final String PACKAGE_NAME = "com.nornenix";
    public static final boolean DEBUG = false;
    public static final String BASE_APK_NOTE = "I am the base apk";
    public static final String BASE_VERSION_NAME = "6.76";
    public static final int VERSION_CODE = 676;
    public static final String VERSION_NAME = "6.76";
}
