/*
 * Stands in for the printer SDK's bind/check exception. This project's own small stand-in,
 * written from its callers (SunmiPrintHelper); the real SDK can't be had here.
 */
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
