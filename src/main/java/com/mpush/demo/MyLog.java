/*
 * Implements the Logger interface by sending each debug, info, warning and error call to an
 * MPushLog instance and also writing the formatted text into an on-screen EditText. Screen writes
 * go through append, which posts the work with the activity's runOnUiThread, so the logging
 * methods can be called from any thread. Each message is followed by a blank line, and error calls
 * also add the throwable's stack trace.
 */
package com.mpush.demo;

import android.app.Activity;
import android.widget.EditText;

import com.mpush.android.MPushLog;
import com.mpush.api.Constants;
import com.mpush.api.Logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class MyLog implements Logger {
    private Activity activity;
    private EditText logView;
    private MPushLog mPushLog;

    public MyLog(Activity activity, EditText logView) {
        this.activity = activity;
        this.logView = logView;
        mPushLog = new MPushLog();
    }

    @Override
    public void enable(boolean enable) {
        mPushLog.enable(true);
    }

    @Override
    public void d(String format, Object... args) {
        mPushLog.d(format, args);
        append(null, format, args);
    }

    @Override
    public void i(String format, Object... args) {
        mPushLog.i(format, args);
        append(null, format, args);
    }

    @Override
    public void w(String format, Object... args) {
        mPushLog.w(format, args);
        append(null, format, args);
    }

    @Override
    public void e(final Throwable throwable, final String format, final Object... args) {
        mPushLog.e(throwable, format, args);
        append(throwable, format, args);
    }

    /**
     * Formats with String.format, so format "id=%d" with args {5} appends "id=5" and two newlines.
     * A non-null throwable's stack trace is printed into a byte buffer and decoded with
     * Constants.UTF_8 before it is appended.
     */
    private void append(final Throwable throwable, final String format, final Object... args) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logView.getText().append(String.format(format, args)).append('\n').append('\n');
                if (throwable != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    throwable.printStackTrace(new PrintStream(out));
                    logView.getText().append(new String(out.toByteArray(), Constants.UTF_8));
                }
            }
        });
    }
}
