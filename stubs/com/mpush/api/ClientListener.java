/*
 * Stands in for the outside push client library's event callback, which can't be had here. This
 * project's own small replacement, written from its caller (PusherService). Every method is
 * called on the main thread.
 */
package com.mpush.api;

public interface ClientListener {

    /** A pushed payload; content is the payload text in UTF-8, messageId the server's number. */
    void onReceivePush(Client client, byte[] content, int messageId);

    /** The server kicked the bound user off this connection. */
    void onKickUser(String deviceId, String userId);

    void onBind(boolean success, String userId);

    void onUnbind(boolean success, String userId);

    /** The TCP connection is open (handshake not yet done). */
    void onConnected(Client client);

    /** An open connection was closed, whatever the reason. */
    void onDisConnected(Client client);

    /** The server accepted the handshake; heartbeat is its heartbeat interval in milliseconds. */
    void onHandshakeOk(Client client, int heartbeat);
}
