/*
 * Stands in for the outside push client library's logger interface, which can't be had here. This
 * project's own small replacement, written from its callers (MyLog, MPushLog).
 */
package com.mpush.api;

public interface Logger {

    void enable(boolean enable);

    /** format and args as for String.format. */
    void d(String format, Object... args);

    void i(String format, Object... args);

    void w(String format, Object... args);

    void e(Throwable throwable, String format, Object... args);
}
