/*
 * Stands in for the result callback that the printer service's print calls take. This project's
 * own small stand-in; its callers only ever pass null. The real SDK can't be had here.
 */
package com.sunmi.peripheral.printer;

public interface PrinterResultCallback {
    /** Told that a print call has been taken; the stand-in always reports success (code 0). */
    void onResult(int code, String message);
}
