/*
 * Reports this process's total PSS in megabytes. The singleton is built lazily from
 * BaseConfig.app, so BaseConfig.init must run before the first getInstance call. The
 * ActivityManager is fetched once in the constructor and reused.
 */
package com.telrazo.cpu_plugin.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

public class MemoryUtil {
    ActivityManager mActivityManager;

    private static class Holder {
        private static final MemoryUtil INSTANCE = new MemoryUtil(BaseConfig.app);
    }

    public static MemoryUtil getInstance() {
        return Holder.INSTANCE;
    }

    private MemoryUtil(Context context) {
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * The KB value from getTotalPss is divided by 1024, so 51200 gives 50.0. Missing info, a
     * negative value or any exception yields 0.
     */
    public float getMemoryData() {
        Debug.MemoryInfo mi = null;
        float memory = 0;
        Runtime.getRuntime().totalMemory();
        try {
            // Above Android P, the process's own Debug.getMemoryInfo is read directly. Older
            // versions ask ActivityManager for the current pid and use the first entry.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                mi = new Debug.MemoryInfo();
                Debug.getMemoryInfo(mi);
            } else {
                Debug.MemoryInfo[] memInfo = mActivityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
                if (memInfo != null && memInfo.length > 0) {
                    mi = memInfo[0];
                }
            }

            int pss = mi != null ? mi.getTotalPss() : 0;
            memory = pss < 0 ? 0 : pss / 1024f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memory;
    }
}
