/*
 * Stands in for the outside push client library's default logger, which can't be had here. This
 * project's own small replacement, written from its callers (MyLog, the client); it writes to
 * android.util.Log under the tag "MPush".
 */
package com.mpush.android;

import android.util.Log;

import com.mpush.api.Logger;

import java.util.Arrays;
import java.util.IllegalFormatException;

public class MPushLog implements Logger {

    private static final String TAG = "MPush";

    private volatile boolean enabled = true;

    @Override
    public void enable(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public void d(String format, Object... args) {
        if (enabled) {
            Log.d(TAG, format(format, args));
        }
    }

    @Override
    public void i(String format, Object... args) {
        if (enabled) {
            Log.i(TAG, format(format, args));
        }
    }

    @Override
    public void w(String format, Object... args) {
        if (enabled) {
            Log.w(TAG, format(format, args));
        }
    }

    @Override
    public void e(Throwable throwable, String format, Object... args) {
        if (enabled) {
            Log.e(TAG, format(format, args), throwable);
        }
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format + " " + Arrays.toString(args);
        }
    }
}
