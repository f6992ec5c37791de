/*
 * Stands in for the outside push client library's client handle, which can't be had here. This
 * project's own small replacement, written from its callers (PusherService, MPushService).
 */
package com.mpush.api;

/** One push connection to the push server. */
public interface Client {

    /**
     * Connects in the background (handshake, then bind) unless already running; reconnects with
     * back-off after an unexpected drop. Calling it again while running is harmless.
     */
    void start();

    /** Closes the connection and stops reconnecting; start() may be called again later. */
    void stop();

    /** Like stop(), but for good: start() does nothing afterwards. */
    void destroy();

    /** True while the connection is open (connected to the server, handshake done or not). */
    boolean isConnected();
}
