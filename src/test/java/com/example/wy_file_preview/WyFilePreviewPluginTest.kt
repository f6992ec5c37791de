/*
 * Starts the whole app and calls the wy_file_preview channel. getPlatformVersion answers 'Android
 * ' plus the OS release, openFile is not implemented, and filePreview replies without error in
 * both cases. An empty path must not reach the reader at all. A real file does reach it, shown by
 * the single line the reader logs under the QbSdk tag.
 */
package com.example.wy_file_preview

import android.os.Build
import android.os.Looper
import com.example.whole_wy_cloud.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The wy_file_preview plug-in as Flutter calls it in a started app. */
@RunWith(RobolectricTestRunner::class)
class WyFilePreviewPluginTest {
    @Test
    fun answersVersionOpensFilesInTheX5ReaderAndNothingElse() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val dart = activity.flutterEngine.dartExecutor
        assertEquals("Android ${Build.VERSION.RELEASE}", dart.invokeMethod("wy_file_preview", "getPlatformVersion", null).result)
        assertTrue(dart.invokeMethod("wy_file_preview", "openFile", "/x").isNotImplemented)

        fun readerLog(): List<String> = ShadowLog.getLogsForTag("QbSdk").map { it.msg }
        // Cleared so only this call's lines are read.
        ShadowLog.clear()
        assertTrue(dart.invokeMethod("wy_file_preview", "filePreview", "").hasReplied())
        assertEquals(listOf<String>(), readerLog())

        // The X5 reader takes the file (through its provider) and asks the X5 core, which can't be had here.
        val file = File(activity.filesDir, "report.pdf").apply { writeText("%PDF-1.4") }
        val reply = dart.invokeMethod("wy_file_preview", "filePreview", file.path)
        assertTrue(reply.hasReplied() && !reply.isError)
        // Trimmed so padding around the logged line doesn't matter.
        assertEquals(listOf("startMiniQBToLoadUrl  ret = -102"), readerLog().map { it.trim() })
    }
}
