/*
 * Stands in for the outside push client library's network/alarm receiver, which can't be had
 * here. This project's own small replacement, written from its callers (PusherService,
 * MPushService). The static helpers work without registering the receiver; registered (in the
 * manifest for android.net.conn.CONNECTIVITY_CHANGE, or at runtime) it restarts the client when
 * the network comes back.
 */
package com.mpush.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;

import com.mpush.api.Client;

public class MPushReceiver extends BroadcastReceiver {

    /** Action of the heartbeat alarm's intent to MPushService. */
    public static final String ACTION_HEALTH_CHECK = "com.mpush.HEALTH_CHECK";

    private static final int ALARM_REQUEST_CODE = 0x6d70;
    private static volatile int lastDelayMillis = 60_000;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (hasNetwork(context) && MPush.I.hasStarted()) {
            Client c = MPush.I.client;
            if (c != null) {
                c.start();
            }
        }
    }

    /** True if there is a connected network (or the state can't be read). */
    @SuppressWarnings("deprecation") // NetworkInfo still works on every API level; minSdk is 21
    public static boolean hasNetwork(Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return true;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (RuntimeException e) { // e.g. no ACCESS_NETWORK_STATE permission
            return true;
        }
    }

    /**
     * Schedules a heartbeat: after delayMillis MPushService is started with ACTION_HEALTH_CHECK,
     * pings the server (or restarts the client) and schedules the next one. Replaces any pending
     * one.
     */
    public static void startAlarm(Context context, int delayMillis) {
        if (delayMillis > 0) {
            lastDelayMillis = delayMillis;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + Math.max(delayMillis, 0), operation(context));
    }

    public static void cancelAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent op = operation(context);
        if (am != null) {
            am.cancel(op);
        }
        op.cancel();
    }

    static int lastDelayMillis() {
        return lastDelayMillis;
    }

    private static PendingIntent operation(Context context) {
        Intent intent = new Intent(context, MPushService.class).setAction(ACTION_HEALTH_CHECK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getService(context, ALARM_REQUEST_CODE, intent, flags);
    }
}
