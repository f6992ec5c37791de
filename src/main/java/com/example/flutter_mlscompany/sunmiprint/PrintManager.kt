/*
 * Single entry point for printing: connect creates a device only on matching hardware, and
 * printSampleBarcode copies map values into a model and hands it to that device. disConnect
 * releases the device and forgets it. The device field is the shared state, so printing before
 * connect or after disConnect does nothing.
 */
package com.example.flutter_mlscompany.sunmiprint

import android.content.Context

/**
 *描述： 管理打印连接，打印信息
 */
object PrintManager {
    private var printDevice: IPrintDevice? = null

    fun connect(context: Context) {
        if (DeviceUtil.isSunmiDevice()) {
            printDevice = SunmiPrintDevice().also {
                it.connect(context)
            }
        }
    }

    fun disConnect(context: Context) {
        printDevice?.disconnect(context)
        printDevice = null
    }

    /**
     * 补打取样号
     */
    fun printSampleBarcode(params: Map<*, *>?) {
        //参数为空，打印机指针为空，直接退出
        printDevice ?: return
        params ?: return
        val printModel = MlsPrintModel()
        //设置取样号 注意null 情况
        printModel.sampleNo = (params["sampleNo"] ?: "").toString()
        printModel.sampleBarCode = (params["sampleBarCode"] ?: "").toString()
        printModel.sampleType = (params["sampleType"] ?: "").toString()
        printModel.coalType = (params["coalType"] ?: "").toString()
        printModel.sendCompany = (params["sendCompany"] ?: "").toString()
        printModel.receiveCompany = (params["receiveCompany"] ?: "").toString()
        printModel.carNo = (params["carNo"] ?: "").toString()
        printModel.operator = (params["operator"] ?: "").toString()
        printDevice?.print(printModel)
    }
}
