/*
 * Stands in for the outside push client library's client settings, which can't be had here. This
 * project's own small replacement, written from its caller (PusherService.initPush).
 */
package com.mpush.client;

import com.mpush.api.ClientListener;

/** Settings for one push client; built with build() and chained setters. */
public final class ClientConfig {

    private volatile String publicKey;
    private volatile String allotServer;
    private volatile String deviceId;
    private volatile String clientVersion;
    private volatile boolean enableHttpProxy;
    private volatile ClientListener clientListener;
    private volatile String userId;

    public static ClientConfig build() {
        return new ClientConfig();
    }

    /** Kept only; this replacement's protocol is not encrypted. */
    public ClientConfig setPublicKey(String publicKey) {
        this.publicKey = publicKey;
        return this;
    }

    /** The push server's TCP address as "host:port" (a "tcp://" or "http://" prefix is ignored). */
    public ClientConfig setAllotServer(String allotServer) {
        this.allotServer = allotServer;
        return this;
    }

    public ClientConfig setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ClientConfig setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
        return this;
    }

    /** Kept only; the connection is always a plain TCP socket. */
    public ClientConfig setEnableHttpProxy(boolean enableHttpProxy) {
        this.enableHttpProxy = enableHttpProxy;
        return this;
    }

    public ClientConfig setClientListener(ClientListener clientListener) {
        this.clientListener = clientListener;
        return this;
    }

    /** The user bound after the handshake unless bindAccount names another one. */
    public ClientConfig setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getAllotServer() {
        return allotServer;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public ClientListener getClientListener() {
        return clientListener;
    }

    public String getUserId() {
        return userId;
    }
}
