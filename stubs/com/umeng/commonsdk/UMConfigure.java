/*
 * Stands in for the analytics SDK's configuration entry point. This project's own small stand-in,
 * written from its caller (GlobalApp); the real SDK can't be had here. It sends nothing: it only
 * keeps what preInit was given, for tests to read.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    private static volatile String appKey;
    private static volatile String channel;
    private static volatile boolean preInited;

    private UMConfigure() {
    }

    /** Keeps the app key and channel (channel may be null). */
    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
        preInited = true;
    }

    // ---- for tests ----

    /** The app key last passed to preInit, or null if it was never called. */
    public static String getAppKey() {
        return appKey;
    }

    /** The channel last passed to preInit, or null. */
    public static String getChannel() {
        return channel;
    }

    /** Forgets everything preInit kept. */
    public static void reset() {
        appKey = null;
        channel = null;
        preInited = false;
    }
}
