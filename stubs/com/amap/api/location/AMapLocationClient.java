// This project's own stand-in for the AMap location SDK client (the real location device can't be had here).
// Written from this project's callers; it only records the privacy consent flags they set.
package com.amap.api.location;

import android.content.Context;

public class AMapLocationClient {

    /** Last value passed to {@link #updatePrivacyAgree}; tests may read or reset it. */
    public static volatile boolean privacyAgreed;
    /** Last "contains privacy text" value passed to {@link #updatePrivacyShow}. */
    public static volatile boolean privacyContained;
    /** Last "privacy dialog shown" value passed to {@link #updatePrivacyShow}. */
    public static volatile boolean privacyShown;

    private AMapLocationClient() {
    }

    public static void updatePrivacyAgree(Context context, boolean agree) {
        privacyAgreed = agree;
    }

    public static void updatePrivacyShow(Context context, boolean contains, boolean show) {
        privacyContained = contains;
        privacyShown = show;
    }

    // Stand-in getters for tests.
    public static boolean isPrivacyAgreed() {
        return privacyAgreed;
    }

    public static boolean isPrivacyContained() {
        return privacyContained;
    }

    public static boolean isPrivacyShown() {
        return privacyShown;
    }
}
