/*
 * Lays out one sample label: a centered sample number and barcode, then left-aligned captioned
 * lines for sample type, coal kind, sending and receiving units, car number and operator. Each
 * captioned getter puts a Chinese caption before the value and turns null into empty text, so a
 * label never shows "null". print fetches the shared printer service and returns without output if
 * it is not bound.
 */
package com.example.flutter_mlscompany.sunmiprint

import com.sunmi.peripheral.printer.SunmiPrinterService

class MlsPrintModel : IPrintModel {
    var sampleNo: String? = null //取样号
    var sampleBarCode: String? = null //条形码值
    var sampleType: String? = null //取样类别
        get() = "取样类别：${field ?: ""}"
    var coalType: String? = null //煤种
        get() = "煤种：${field ?: ""}"
    var sendCompany: String? = null //发煤单位
        get() = "发煤单位：${field ?: ""}"
    var receiveCompany: String? = null //收煤单位
        get() = "收煤单位：${field ?: ""}"
    var carNo: String? = null //车牌号
        get() = "车牌号：${field ?: ""}"
    var operator: String? = null //取样入机员
        get() = "取样员：${field ?: ""}"
    /**
     * sampleNo itself stays raw; the caption is added only here, so the setter value is not
     * changed.
     */
    val sampleNoText
        get() = "取样号：${sampleNo ?: ""}"
    /**
     * The barcode content falls back to empty text when no barcode value was set.
     */
    private val barCodeData
        get() = this.sampleBarCode ?: ""

    override fun print() {
        val mSunmiPrinterService = SunmiPrintHelper.getInstance().printerService
        val isLabelMode = SunmiPrintHelper.getInstance().isLabelMode
        // With no bound printer service, the method ends before sending any command, so nothing is
        // queued.
        mSunmiPrinterService ?: return
        mSunmiPrinterService.printerInit(null)
        // 标签模式需要先定位到标签，再执行打印
        if (isLabelMode) {
            mSunmiPrinterService.labelLocate()
        }
        //居中对齐
        mSunmiPrinterService.setAlignment(1, null)

        // 设置打印模式（ESC ! 0x08）
        mSunmiPrinterService.sendRAWData(byteArrayOf(0x1B, 0x21, 0x08), null)
        // 换行
        mSunmiPrinterService.lineWrap(1, null)
        // 居中对齐
        mSunmiPrinterService.setAlignment(1, null)
        // 打印取样号
        mSunmiPrinterService.printTextWithFont("$sampleNoText\n", "", 40f, null)
        // 打印条码
        mSunmiPrinterService.printBarCode(
            barCodeData,
            8,
            162,
            3,
            0, null
        )
        mSunmiPrinterService.lineWrap(1, null)
        // 左对齐
        mSunmiPrinterService.setAlignment(0, null)
        // 换行
        mSunmiPrinterService.lineWrap(1, null)
        // 打印取样类别
        mSunmiPrinterService.printTextWithFont("$sampleType\n\n", "", 25f, null)
        // 打印煤种
        mSunmiPrinterService.printTextWithFont("$coalType\n\n", "", 25f, null)
        // 打印发煤单位
        mSunmiPrinterService.printTextWithFont("$sendCompany\n\n", "", 25f, null)
        // 打印收煤单位
        mSunmiPrinterService.printTextWithFont("$receiveCompany\n\n", "", 25f, null)
        // 打印车牌号
        mSunmiPrinterService.printTextWithFont("$carNo\n\n", "", 25f, null)
        // 打印取样员
        mSunmiPrinterService.printTextWithFont("$operator\n\n\n", "", 25f, null)
        // 居中对齐
        mSunmiPrinterService.setAlignment(1, null)
        //换行3行
        mSunmiPrinterService.lineWrap(3, null)
        // 打印完成之后，输出标签
        if (isLabelMode) {
            mSunmiPrinterService.labelOutput()
        }
    }

}
