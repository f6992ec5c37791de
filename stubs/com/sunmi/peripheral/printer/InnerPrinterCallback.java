/*
 * Stands in for the printer SDK's connection callback. This project's own small stand-in,
 * written from its callers (SunmiPrintHelper); the real SDK can't be had here.
 */
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {
    /** Called on the main thread once InnerPrinterManager.bindService has connected. */
    protected abstract void onConnected(SunmiPrinterService service);

    /** Called when InnerPrinterManager.unBindService drops the connection. */
    protected abstract void onDisconnected();
}
