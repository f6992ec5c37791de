/*
 * Stands in for the outside push client library's entry point, which can't be had here. This
 * project's own small replacement, written from its caller (PusherService): a process-wide
 * singleton holding one client.
 */
package com.mpush.android;

import android.content.Context;

import com.mpush.api.Client;
import com.mpush.api.Logger;
import com.mpush.client.ClientConfig;
import com.mpush.client.MPushClient;

public final class MPush {

    /** The one instance (also returned by I()). */
    public static final MPush I = new MPush();

    /** The client made by create(); null before it and after destroy(). */
    public volatile Client client;

    private final Logger log = new MPushLog();
    private volatile Context context;
    private volatile ClientConfig config;
    private String pendingUser;
    private String pendingTags;

    private MPush() {
    }

    public static MPush I() {
        return I;
    }

    /** Keeps the application context; returns this for chaining. */
    public MPush checkInit(Context ctx) {
        if (ctx != null && context == null) {
            Context app = ctx.getApplicationContext();
            context = app != null ? app : ctx;
        }
        return this;
    }

    public Context getContext() {
        return context;
    }

    /** Sets the settings; an existing client uses them from its next connect on. */
    public synchronized void setClientConfig(ClientConfig cfg) {
        if (cfg == null) {
            throw new IllegalArgumentException("config == null");
        }
        config = cfg;
        Client c = client;
        if (c instanceof MPushClient) {
            ((MPushClient) c).setConfig(cfg);
        }
    }

    /**
     * Makes the client (not yet connected; call client.start()). Does nothing if one exists;
     * without a config it only logs and hasStarted() stays false.
     */
    public synchronized void create(Context ctx) {
        checkInit(ctx);
        if (client != null) {
            return;
        }
        if (config == null) {
            log.w("create() without setClientConfig(); no client made");
            return;
        }
        MPushClient c = new MPushClient(config);
        if (pendingUser != null) {
            c.bindUser(pendingUser, pendingTags);
            pendingUser = null;
            pendingTags = null;
        }
        client = c;
    }

    /** True between create() and destroy(). */
    public boolean hasStarted() {
        return client != null;
    }

    /** Binds the user now if handshaken, else after the handshake (and again after reconnects). */
    public synchronized void bindAccount(String userId, String tags) {
        Client c = client;
        if (c instanceof MPushClient) {
            ((MPushClient) c).bindUser(userId, tags);
        } else if (userId != null && !userId.isEmpty()) {
            pendingUser = userId;
            pendingTags = tags;
        }
    }

    /** Forgets the bound user and tells the server if connected. */
    public synchronized void unbindAccount() {
        pendingUser = null;
        pendingTags = null;
        Client c = client;
        if (c instanceof MPushClient) {
            ((MPushClient) c).unbindUser();
        }
    }

    /**
     * Closes the connection (after any queued UNBIND is written) and drops the client;
     * onDisConnected follows on the main thread if it was connected.
     */
    public synchronized void destroy() {
        Client c = client;
        client = null;
        if (c != null) {
            c.destroy();
        }
    }
}
