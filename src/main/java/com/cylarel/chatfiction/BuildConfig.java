package com.cylarel.chatfiction;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.cylarel.chatfiction";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "gplay";
    public static final int VERSION_CODE = 145;
    public static final String VERSION_NAME = "1.45g";
}
