/*
 * Stands in for the outside push client library's constants, which can't be had here. This
 * project's own small replacement, written from its callers (PusherService, MyLog).
 */
package com.mpush.api;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Constants {

    /** Charset of pushed payloads. */
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    private Constants() {
    }
}
