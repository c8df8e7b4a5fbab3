package com.quaneno.trickyblocks;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.quaneno.trickyblocks";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 610;
    public static final String VERSION_NAME = "0.6.1";
}
