/*
 * Checks the sample-label printing Flutter asks for over the "native" channel, comparing the
 * command log of the printer service object held by InnerPrinterManager's singleton against
 * expected command strings. Each test fakes the device brand and clears the cached device check
 * before starting MainActivity, so brand detection runs afresh. Printing needs isSunmiDevice to be
 * true and printConnect to bind SunmiPrintHelper to that printer; tearDown disconnects and resets
 * it, because both are shared across tests.
 */
package com.example.flutter_mlscompany

import android.os.Build
import android.os.Looper
import com.example.flutter_mlscompany.sunmiprint.DeviceUtil
import com.example.flutter_mlscompany.sunmiprint.PrintManager
import com.example.flutter_mlscompany.sunmiprint.SunmiPrintHelper
import com.sunmi.peripheral.printer.InnerPrinterManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PrintTest {
    /**
     * The same object for every test, since InnerPrinterManager returns a singleton; its
     * printedRecords is the log the tests compare.
     */
    private val printer = InnerPrinterManager.getInstance().printerService

    private fun start(brand: String): MainActivity {
        // Build.BRAND is the only input the brand check sees here.
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", brand)
        // Nulling the cached result makes DeviceUtil decide again for this brand.
        ReflectionHelpers.setStaticField(DeviceUtil::class.java, "isSunmiPos", null)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Drains the looper after each call so work the handler posts has run before the caller
     * asserts.
     */
    private fun MainActivity.call(method: String, args: Any? = null) =
        flutterEngine.dartExecutor.invokeMethod("native", method, args)
            .also { shadowOf(Looper.getMainLooper()).idle() }

    private val sample = mapOf(
        "sampleNo" to "S001", "sampleBarCode" to "123456", "sampleType" to "Full", "coalType" to "Lean",
        "sendCompany" to "Mine A", "receiveCompany" to "Plant B", "carNo" to "AB123", "operator" to "Li")

    /**
     * The expected commands for one label: centred title at size 40 with the sample number, the
     * barcode with the given code, then each detail line at size 25, left aligned. Each line ends
     * with two newlines, except the sixth (index 5), which ends with three; three line feeds close
     * the label.
     */
    private fun label(no: String, code: String, vararg lines: String) =
        listOf("init", "align:1", "raw:1B2108", "lineWrap:1", "align:1", "fontText:40.0:取样号：$no\n",
            "barcode:8:162:3:0:$code", "lineWrap:1", "align:0", "lineWrap:1") +
            lines.mapIndexed { i, l -> "fontText:25.0:$l" + if (i == 5) "\n\n\n" else "\n\n" } +
            listOf("align:1", "lineWrap:3")

    @After
    fun tearDown() {
        // Unbinds the helper and clears the log, so a test never starts with another's printer
        // state.
        PrintManager.disConnect(RuntimeEnvironment.getApplication())
        printer.reset()
    }

    @Test
    fun sunmiDevicePrintsTheSampleLabel() {
        val activity = start("SUNMI")
        assertEquals(true, activity.call("isSunmiDevice").result)
        activity.call("printConnect")
        assertSame(printer, SunmiPrintHelper.getInstance().printerService)
        activity.call("printSampleBarcode", mapOf("params" to sample))
        // A sample with only a number still prints a full label, with an empty barcode and empty
        // values after each field title.
        activity.call("printSampleBarcode", mapOf("params" to mapOf("sampleNo" to "S002")))
        assertEquals(label("S001", "123456", "取样类别：Full", "煤种：Lean", "发煤单位：Mine A",
            "收煤单位：Plant B", "车牌号：AB123", "取样员：Li") +
            label("S002", "", "取样类别：", "煤种：", "发煤单位：", "收煤单位：", "车牌号：", "取样员："),
            printer.printedRecords)
        activity.call("printDisconnect")
        // After printDisconnect the helper has no printer, so the print below records nothing.
        assertNull(SunmiPrintHelper.getInstance().printerService)
        printer.reset()
        activity.call("printSampleBarcode", mapOf("params" to sample))
        assertEquals(emptyList<String>(), printer.printedRecords)
    }

    @Test
    fun otherBrandsHaveNoPrinter() {
        val activity = start("google")
        // Any brand other than SUNMI is not a Sunmi device: printConnect binds nothing and
        // printing records no commands.
        assertEquals(false, activity.call("isSunmiDevice").result)
        activity.call("printConnect")
        assertNull(SunmiPrintHelper.getInstance().printerService)
        activity.call("printSampleBarcode", mapOf("params" to sample))
        assertEquals(emptyList<String>(), printer.printedRecords)
    }

    @Test
    fun labelPrinterLocatesAndFeedsTheLabel() {
        val activity = start("SUNMI")
        activity.call("printConnect")
        // In label mode 2 the same label is wrapped: labelLocate comes right after init and
        // labelOutput after the final line feeds.
        printer.setPrinterMode(2)
        activity.call("printSampleBarcode", mapOf("params" to sample))
        val records = printer.printedRecords
        assertEquals(listOf("init", "labelLocate", "align:1"), records.take(3))
        assertEquals(listOf("lineWrap:3", "labelOutput"), records.takeLast(2))
    }

    @Test
    fun helperReportsThePrinterAndPrintsLabels() {
        val helper = SunmiPrintHelper.getInstance()
        // Before any connection the helper reports empty model and paper strings.
        assertEquals("", helper.deviceModel)
        assertEquals("", helper.printerPaper)
        start("SUNMI").call("printConnect")
        assertEquals(SunmiPrintHelper.FoundSunmiPrinter, helper.sunmiPrinterStatus)
        assertEquals("Stand-in printer", helper.deviceModel)
        assertEquals("1.0.0", helper.printerVersion)
        assertEquals("58mm", helper.printerPaper)
        // Paper setting 2 reads back as 80mm, while the default read 58mm.
        printer.setPrinterPaper(2)
        assertEquals("80mm", helper.printerPaper)
        val content = listOf("style:1002:1", "lineWrap:1", "align:0", "text:商品         豆浆\n",
            "text:到期时间         12-13  14时\n", "barcode:8:90:2:2:{C1234567890123456", "lineWrap:1")
        helper.printOneLabel()
        assertEquals(listOf("labelLocate") + content + "labelOutput", printer.printedRecords)
        printer.reset()
        // Each label gets its own labelLocate and content; one labelOutput ends the batch.
        helper.printMultiLabel(2)
        assertEquals(listOf("labelLocate") + content + "labelLocate" + content + "labelOutput",
            printer.printedRecords)
        helper.exitBuffer()
        // exitBuffer ends the log with its argument, true.
        assertEquals("exitBuffer:true", printer.printedRecords.last())
    }
}
