/*
 * Adapter that binds and unbinds the shared printer helper on connect and disconnect, and lets
 * each model print itself.
 */
package com.example.flutter_mlscompany.sunmiprint

import android.content.Context

class SunmiPrintDevice : IPrintDevice {

    override fun connect(context: Context) {
        SunmiPrintHelper.getInstance().initSunmiPrinterService(context)
    }

    override fun print(printModel: IPrintModel) {
        printModel.print()
    }

    override fun disconnect(context: Context) {
        SunmiPrintHelper.getInstance().deInitSunmiPrinterService(context)
    }
}
