/*
 * Feeds four formatted lines through MyLog, one from a worker thread and one with an exception.
 * Each line is expected on the EditText followed by a blank line, with the exception's stack trace
 * after the last. The same four texts are expected under the MPush log tag at debug, info, warning
 * and error level.
 */
package com.mpush.demo

import android.app.Activity
import android.os.Looper
import android.util.Log
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MyLogTest {
    @Test
    fun eachLineReachesMPushLogAndTheScreen() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = EditText(activity)
        activity.setContentView(view)
        val log = MyLog(activity, view)
        log.enable(false)
        log.d("connect %s", "127.0.0.1")
        log.i("bound %d", 7)
        val worker = Thread { log.w("heartbeat") }
        worker.start()
        worker.join()
        // Idling runs anything posted from the worker thread before the view text is read.
        shadowOf(Looper.getMainLooper()).idle()
        log.e(IllegalStateException("lost"), "closed %s", "socket")

        val text = view.text.toString()
        assertTrue(text, text.startsWith("connect 127.0.0.1\n\nbound 7\n\nheartbeat\n\nclosed socket\n\njava.lang.IllegalStateException: lost\n"))
        assertTrue(text, text.contains("at com.mpush.demo.MyLogTest"))
        val lines = ShadowLog.getLogsForTag("MPush")
        assertEquals(listOf(Log.DEBUG to "connect 127.0.0.1", Log.INFO to "bound 7", Log.WARN to "heartbeat", Log.ERROR to "closed socket"),
            lines.map { it.type to it.msg })
        // The last log entry carries the exception itself.
        assertEquals("lost", lines.last().throwable.message)
    }
}
