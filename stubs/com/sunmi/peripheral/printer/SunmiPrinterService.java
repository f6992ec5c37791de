/*
 * Stands in for the built-in printer's service interface. This project's own small stand-in,
 * written from its callers (SunmiPrintHelper, MlsPrintModel); the real SDK can't be had here.
 * Nothing is printed: every call is kept as one record, readable by tests through
 * getPrintedRecords(). Records, in call order:
 *   "init"                                   printerInit
 *   "align:N"                                setAlignment(N)
 *   "raw:HEX"                                sendRAWData, bytes as upper-case hex ("raw:1B2108")
 *   "lineWrap:N"                             lineWrap(N)
 *   "text:TEXT"                              printText(TEXT)
 *   "fontText:SIZE:TEXT"                     printTextWithFont(TEXT, typeface, SIZE), SIZE as a float ("40.0")
 *   "barcode:SYMBOLOGY:HEIGHT:WIDTH:TEXTPOS:DATA"  printBarCode(DATA, SYMBOLOGY, HEIGHT, WIDTH, TEXTPOS)
 *   "style:KEY:VALUE"                        setPrinterStyle(KEY, VALUE)
 *   "labelLocate" / "labelOutput"            labelLocate() / labelOutput()
 *   "enterBuffer:true|false"                 enterPrinterBuffer(clean)
 *   "exitBuffer:true|false"                  exitPrinterBuffer(commit)
 * TEXT is kept exactly as passed, line breaks included.
 */
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SunmiPrinterService {
    public static final String DEFAULT_MODEL = "Stand-in printer";
    public static final String DEFAULT_VERSION = "1.0.0";
    /** 1 is read by the project as 58mm, anything else as 80mm. */
    public static final int DEFAULT_PAPER = 1;
    /** 0 is normal receipt mode; the project reads 2 as label mode. */
    public static final int DEFAULT_MODE = 0;

    private final List<String> records = new ArrayList<>();
    private volatile int paper = DEFAULT_PAPER;
    private volatile int mode = DEFAULT_MODE;

    public void printerInit(PrinterResultCallback callback) throws RemoteException {
        record("init", callback);
    }

    public void setAlignment(int alignment, PrinterResultCallback callback) throws RemoteException {
        record("align:" + alignment, callback);
    }

    public void sendRAWData(byte[] data, PrinterResultCallback callback) throws RemoteException {
        StringBuilder hex = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                hex.append(String.format("%02X", b & 0xFF));
            }
        }
        record("raw:" + hex, callback);
    }

    public void lineWrap(int lines, PrinterResultCallback callback) throws RemoteException {
        record("lineWrap:" + lines, callback);
    }

    public void printText(String text, PrinterResultCallback callback) throws RemoteException {
        record("text:" + text, callback);
    }

    public void printTextWithFont(String text, String typeface, float fontSize,
            PrinterResultCallback callback) throws RemoteException {
        record("fontText:" + fontSize + ":" + text, callback);
    }

    public void printBarCode(String data, int symbology, int height, int width, int textPosition,
            PrinterResultCallback callback) throws RemoteException {
        record("barcode:" + symbology + ":" + height + ":" + width + ":" + textPosition + ":" + data,
                callback);
    }

    public void setPrinterStyle(int key, int value) throws RemoteException {
        record("style:" + key + ":" + value, null);
    }

    public void labelLocate() throws RemoteException {
        record("labelLocate", null);
    }

    public void labelOutput() throws RemoteException {
        record("labelOutput", null);
    }

    public void enterPrinterBuffer(boolean clean) throws RemoteException {
        record("enterBuffer:" + clean, null);
    }

    public void exitPrinterBuffer(boolean commit) throws RemoteException {
        record("exitBuffer:" + commit, null);
    }

    public String getPrinterModal() throws RemoteException {
        return DEFAULT_MODEL;
    }

    public String getPrinterVersion() throws RemoteException {
        return DEFAULT_VERSION;
    }

    public int getPrinterPaper() throws RemoteException {
        return paper;
    }

    public int getPrinterMode() throws RemoteException {
        return mode;
    }

    // ---- for tests ----

    /** A copy of everything recorded so far, in call order (see the file comment for the format). */
    public List<String> getPrintedRecords() {
        synchronized (records) {
            return Collections.unmodifiableList(new ArrayList<>(records));
        }
    }

    /** What getPrinterPaper answers (1 = 58mm, 2 = 80mm). */
    public void setPrinterPaper(int value) {
        paper = value;
    }

    /** What getPrinterMode answers (2 = label mode). */
    public void setPrinterMode(int value) {
        mode = value;
    }

    /** Clears the records and restores the default answers. */
    public void reset() {
        synchronized (records) {
            records.clear();
        }
        paper = DEFAULT_PAPER;
        mode = DEFAULT_MODE;
    }

    private void record(String entry, PrinterResultCallback callback) throws RemoteException {
        synchronized (records) {
            records.add(entry);
        }
        if (callback != null) {
            callback.onResult(0, "");
        }
    }
}
