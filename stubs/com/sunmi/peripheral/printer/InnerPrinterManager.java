/*
 * Stands in for the printer SDK's service binder on a built-in-printer device. This project's
 * own small stand-in, written from its callers (SunmiPrintHelper); the real SDK can't be had here.
 * It holds one stand-in SunmiPrinterService and "connects" to it instead of binding a system service.
 * Whether the device has such a printer at all is decided by the project (DeviceUtil), not here.
 */
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InnerPrinterManager {
    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    private final SunmiPrinterService service = new SunmiPrinterService();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Connections posted by bindService and not yet delivered. */
    private final List<Runnable> pendingConnects = new ArrayList<>();

    private InnerPrinterManager() {
    }

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a connection: returns true and calls the callback's onConnected with the single
     * stand-in service later, on the main thread (posted to the main Looper, so a Robolectric test
     * must idle the main looper to see it).
     */
    public boolean bindService(Context context, final InnerPrinterCallback callback)
            throws InnerPrinterException {
        if (context == null || callback == null) {
            throw new InnerPrinterException("context and callback must not be null");
        }
        final Runnable[] holder = new Runnable[1];
        holder[0] = new Runnable() {
            @Override
            public void run() {
                synchronized (pendingConnects) {
                    pendingConnects.remove(holder[0]);
                }
                callback.onConnected(service);
            }
        };
        synchronized (pendingConnects) {
            pendingConnects.add(holder[0]);
        }
        mainHandler.post(holder[0]);
        return true;
    }

    /**
     * Drops the connection: a connection not yet delivered is cancelled, and the callback's
     * onDisconnected is called at once, on the calling thread.
     */
    public void unBindService(Context context, InnerPrinterCallback callback)
            throws InnerPrinterException {
        if (context == null || callback == null) {
            throw new InnerPrinterException("context and callback must not be null");
        }
        cancelPendingConnects();
        callback.onDisconnected();
    }

    /** True when the given service is the stand-in one. */
    public boolean hasPrinter(SunmiPrinterService printerService) throws InnerPrinterException {
        if (printerService == null) {
            throw new InnerPrinterException("service is null");
        }
        return printerService == service;
    }

    // ---- for tests ----

    /** The single stand-in printer service that bindService connects to. */
    public SunmiPrinterService getPrinterService() {
        return service;
    }

    private void cancelPendingConnects() {
        synchronized (pendingConnects) {
            for (Runnable r : pendingConnects) {
                mainHandler.removeCallbacks(r);
            }
            pendingConnects.clear();
        }
    }
}
