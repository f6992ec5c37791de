/*
 * Stands in for the outside push client library's keep-alive service, which can't be had here.
 * This project's own small replacement, written from its callers (PusherService, MPushReceiver):
 * a plain started service the heartbeat alarm (or PusherService's restart alarm) wakes up. It
 * (re)starts the client if MPush has one, pings the server, re-arms the heartbeat alarm while
 * connected, and stops itself at once. Must be declared in the manifest.
 */
package com.mpush.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mpush.api.Client;
import com.mpush.client.MPushClient;

public class MPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Client c = MPush.I.client;
        if (c != null && MPushReceiver.hasNetwork(this)) {
            c.start(); // no-op while running
            boolean pinged = c instanceof MPushClient && ((MPushClient) c).healthCheck();
            if (pinged && intent != null
                    && MPushReceiver.ACTION_HEALTH_CHECK.equals(intent.getAction())) {
                MPushReceiver.startAlarm(this, MPushReceiver.lastDelayMillis());
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
