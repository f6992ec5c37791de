package com.example;

/**
 * Build constants; the application id is the manifest package.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.example.wy_cloud_work";
}
