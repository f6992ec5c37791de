/*
 * Tests NotificationReceiver in two ways. First, it sends notifier broadcasts through the
 * Robolectric application and reads the receiver's log lines back from ShadowLog under its tag.
 * Second, it calls toMessagesijibao directly for each push type. Broadcasts are only delivered
 * once the main looper is idled, so all are sent first and the logs read after.
 */
package com.telrazo.push.rop

import android.content.Intent
import android.os.Looper
import com.telrazo.sijibao.bean.MsgPush
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NotificationReceiverTest {
    /**
     * The receiver's full class name; its log lines are looked up under this tag.
     */
    private val tag = "com.telrazo.push.rop.NotificationReceiver"

    @Test
    fun theFiveNotifierBroadcastsAreReceived() {
        val app = RuntimeEnvironment.getApplication()
        val pkg = app.packageName
        // A PackageName equal to this app's package addresses the broadcast to this app.
        app.sendBroadcast(Intent("cc.zuv.android.messager.notifier.message").putExtra("PackageName", pkg)
            .putExtra("NOTIFICATION_TYPE", 4096).putExtra("NOTIFICATION_DATA", "hi"))
        app.sendBroadcast(Intent("cc.zuv.android.messager.notifier.kickoff").putExtra("PackageName", pkg)
            .putExtra("NOTIFICATION_SEQUENCE", "s1").putExtra("NOTIFICATION_CODE", 7).putExtra("NOTIFICATION_INFO", "other device"))
        // Kickoff for another package: it is still logged on receipt, but no [Kickoff] line is
        // expected for s2.
        app.sendBroadcast(Intent("cc.zuv.android.messager.notifier.kickoff").putExtra("PackageName", "other.app")
            .putExtra("NOTIFICATION_SEQUENCE", "s2"))
        // Without the PackageName extra: a message is passed over and a kickoff ignored.
        app.sendBroadcast(Intent("cc.zuv.android.messager.notifier.message").putExtra("NOTIFICATION_TYPE", 4096))
        app.sendBroadcast(Intent("cc.zuv.android.messager.notifier.kickoff").putExtra("NOTIFICATION_SEQUENCE", "s4"))
        // boardcast, smstrans and activite carry no PackageName; the first two still give a
        // bracketed line, and activite gives none.
        app.sendBroadcast(Intent("cc.zuv.android.messager.notifier.boardcast")
            .putExtra("NOTIFICATION_SEQUENCE", "s3").putExtra("NOTIFICATION_INFO", "all"))
        app.sendBroadcast(Intent("cc.zuv.android.messager.notifier.smstrans")
            .putExtra("NOTIFICATION_MOBILE", "138").putExtra("NOTIFICATION_CONTENT", "sms"))
        app.sendBroadcast(Intent("cc.zuv.android.messager.notifier.activite").putExtra("NOTIFICATION_CONTENT", "up"))
        // Runs every queued delivery before the logs are read.
        shadowOf(Looper.getMainLooper()).idle()

        val lines = ShadowLog.getLogsForTag(tag).map { it.msg }
        // Eight actions in the order sent: every broadcast, even an ignored one, logs an onReceive
        // line first.
        val actions = listOf("message", "kickoff", "kickoff", "message", "kickoff", "boardcast", "smstrans", "activite")
        assertEquals(actions.map { "NotificationReceiver.onReceive() action=cc.zuv.android.messager.notifier.$it" },
            lines.filter { it.startsWith("NotificationReceiver.onReceive()") })
        // A kickoff for another app's channel, or for none, is ignored.
        assertEquals(listOf("[Kickoff] s1,7,other device", "[Boardcast] s3,all", "[Smstrans] 138,sms"),
            lines.filter { it.startsWith("[") })
    }

    /**
     * mid and create_time are made from the type, so each result can be traced to its input.
     */
    private fun push(type: Int) = MsgPush().apply {
        this.type = type; data = "d"; extra = "http://x/1"; mid = "m$type"; create_time = 5L + type
        from_code = "from"; to_code = "to"
    }

    @Test
    fun eachPushTypeBecomesItsMessage() {
        // Type maps to expected content and url. For example, 4096 gets "\t" appended and no url;
        // 16384 and 12288 get " \t" and take the url from extra; 4099 keeps the content and takes
        // the url; 24576 keeps the content and has no url.
        val expected = mapOf(4096 to ("d\t" to null), 16384 to ("d \t" to "http://x/1"),
            12288 to ("d \t" to "http://x/1"), 4099 to ("d" to "http://x/1"), 24576 to ("d" to null))
        for ((type, contentAndUrl) in expected) {
            val m = NotificationReceiver.toMessagesijibao(push(type))
            assertEquals(type, m.type)
            assertEquals(contentAndUrl.first, m.content)
            assertEquals(contentAndUrl.second, m.url)
            // The remaining fields are copied unchanged: mid to seq, create_time to time, and both
            // codes.
            assertEquals("m$type", m.seq)
            assertEquals(5L + type, m.time)
            assertEquals("from", m.fromCode)
            assertEquals("to", m.toCode)
        }
    }
}
