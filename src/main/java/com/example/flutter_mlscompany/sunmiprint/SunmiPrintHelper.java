/*
 * Wraps the device's built-in printer service as one shared instance. initSunmiPrinterService
 * binds to the service; when the connection arrives, the callback stores the service, checks
 * whether a printer is present and sets sunmiPrinterStatus. On disconnect or deInit the service is
 * dropped and the status becomes LostSunmiPrinter. Each method that talks to the service first
 * checks that it is connected, and otherwise does nothing or returns a default, so callers must
 * bind and wait for the connection before printing. Label printing locates a label, writes fixed
 * content and then outputs it.
 */
package com.example.flutter_mlscompany.sunmiprint;

import android.content.Context;
import android.os.RemoteException;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

public class SunmiPrintHelper {
    // sunmi print service
    private SunmiPrinterService sunmiPrinterService;
    // printer state
    public static int NoSunmiPrinter;
    /**
     * NoSunmiPrinter has no initializer and so is 0, which makes the four states 0 to 3.
     */
    public static int CheckSunmiPrinter = 1;
    public static int FoundSunmiPrinter = 2;
    public static int LostSunmiPrinter = 3;
    /**
     * Stays at CheckSunmiPrinter until a failed bind or the connection callback decides otherwise.
     */
    public int sunmiPrinterStatus = CheckSunmiPrinter;

    // singleton
    private static final SunmiPrintHelper helper = new SunmiPrintHelper();

    private SunmiPrintHelper() {
    }

    public static SunmiPrintHelper getInstance() {
        return helper;
    }

    public SunmiPrinterService getPrinterService() {
        return sunmiPrinterService;
    }

    /**
     * Passes true to the service's exitPrinterBuffer. With no connected service the call is
     * skipped, and a RemoteException is only logged.
     */
    public void exitBuffer() {
        if (sunmiPrinterService != null) {
            try {
                sunmiPrinterService.exitPrinterBuffer(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    // service connection
    private final InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            // The service is stored before the presence check, so later calls can use it even
            // while the check runs.
            sunmiPrinterService = service;
            checkSunmiPrinterService(service);
        }

        @Override
        protected void onDisconnected() {
            sunmiPrinterService = null;
            sunmiPrinterStatus = LostSunmiPrinter;
        }
    };
    public void initSunmiPrinterService(Context context) {
        try {
            // When bindService returns false the status becomes NoSunmiPrinter at once. When it
            // returns true the status stays CheckSunmiPrinter until onConnected runs.
            boolean ret = InnerPrinterManager.getInstance().bindService(context,
                    innerPrinterCallback);
            if (!ret) {
                sunmiPrinterStatus = NoSunmiPrinter;
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }
    public void deInitSunmiPrinterService(Context context) {
        try {
            // Unbinding is only attempted while a service is held, so a second call, or a call
            // before connection, does nothing.
            if (sunmiPrinterService != null) {
                InnerPrinterManager.getInstance().unBindService(context,
                        innerPrinterCallback);
                sunmiPrinterService = null;
                sunmiPrinterStatus = LostSunmiPrinter;
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }
    private void checkSunmiPrinterService(SunmiPrinterService service) {
        boolean ret = false;
        try {
            // A thrown InnerPrinterException leaves ret false, so the status falls to
            // NoSunmiPrinter rather than staying at CheckSunmiPrinter.
            ret = InnerPrinterManager.getInstance().hasPrinter(service);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
        sunmiPrinterStatus = ret ? FoundSunmiPrinter : NoSunmiPrinter;
    }
    /**
    * 初始化打印机
    */
    public void initPrinter() {
        if (sunmiPrinterService == null) {
            //TODO 判断是否是商米设备
            return;
        }
        try {
            sunmiPrinterService.printerInit(null);
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
    }
    /**
     * Receives RemoteExceptions from the init and query methods. Its body is empty, so those
     * methods return the value they held before the failed call, such as "" for the model.
     */
    private void handleRemoteException(RemoteException e) {
//TODO process when get one exception
    }


    public String getDeviceModel() {
        // Returns the empty string when there is no service or the remote call fails.
        String model = "";
        if (sunmiPrinterService == null) {
            //TODO 判断是否是商米设备
            return model;
        }
        try {
            model = sunmiPrinterService.getPrinterModal();
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
        return model;
    }

    /**
    * 获取打印机固件版本号
    *
    * @return 版本号
    */
    public String getPrinterVersion() {
        String version = "";
        if (sunmiPrinterService == null) {
            //TODO 判断是否是商米设备
            return version;
        }
        try {
            version = sunmiPrinterService.getPrinterVersion();
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
        return version;
    }

    /**
    * 获取打印机的纸张规格
    *
    * @return 58mm / 80mm
    */
    public String getPrinterPaper() {
        String paperSize = "";
        if (sunmiPrinterService == null) {
            //TODO 判断是否是商米设备
            return paperSize;
        }
        try {
            int size = sunmiPrinterService.getPrinterPaper();
            // A reported size of 1 gives "58mm"; any other value, for example 2, gives "80mm".
            paperSize = size == 1 ? "58mm" : "80mm";
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
        return paperSize;
    }

    /**
    * 判断打印机是否为标签机
    */
    public boolean isLabelMode() {
        boolean isLabelMode = false;
        if (sunmiPrinterService == null) {
            return false;
        }
        // A RemoteException is swallowed here, so a failure reads as not-label mode. Only a mode
        // value of 2 counts as label mode.
        try {
            int mode = sunmiPrinterService.getPrinterMode();
            isLabelMode = (mode == 2);
        } catch (RemoteException e) {
        }
        return isLabelMode;
    }
    /**
    * 打印单张标签内容，并输出
    */
    public void printOneLabel() {
        if (sunmiPrinterService == null) {
//TODO 判断是否是商米设备
            return;
        }
        // The three calls must stay in this order: locate the label, write the content, then
        // output the label. A RemoteException partway stops the sequence and is only logged.
        try {
//进入标签规定坐标
            sunmiPrinterService.labelLocate();
            //开始打印标签内容
            printLabelContent();
            //标签输出：退纸一张标签纸
            sunmiPrinterService.labelOutput();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
    * 打印多张标签内容，并输出
    */
    public void printMultiLabel(int labelCount) {
        if (sunmiPrinterService == null) {
//TODO 判断是否是商米设备
            return;
        }
        try {
            // Each label is located and filled in turn, but labelOutput runs once, after the loop.
            // A labelCount of zero or less skips the loop and only outputs.
            for (int i = 0; i < labelCount; i++) {
//进入标签规定坐标
                sunmiPrinterService.labelLocate();
                //开始打印标签内容
                printLabelContent();
            }
            //标签输出
            sunmiPrinterService.labelOutput();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
    * 打印标签内容
    */
    private void printLabelContent() throws RemoteException {
        // Sets a printer style, then prints fixed text lines and a barcode using the numeric
        // arguments as they stand. Each trailing null passes no callback.
        sunmiPrinterService.setPrinterStyle(1002, 1);
        sunmiPrinterService.lineWrap(1, null);
        sunmiPrinterService.setAlignment(0, null); // 设置打印对齐方式：左对齐
        sunmiPrinterService.printText("商品         豆浆\n", null);
        sunmiPrinterService.printText("到期时间         12-13  14时\n", null);
        sunmiPrinterService.printBarCode("{C1234567890123456", 8, 90, 2, 2, null); // 打印条形码
        sunmiPrinterService.lineWrap(1, null); // 换行
    }
}
