/*
 * Binds NotifyService through Robolectric, sends 1010 log lines through its PushLogInterface
 * binder and checks two effects: each line is posted on the bus in order, and the stored PushLog
 * queue keeps only the newest entries. The shared queue is cleared first and the listener is
 * unregistered in finally, since both outlive the test.
 */
package cc.zuv.android.pusher.service

import android.content.Intent
import android.os.Looper
import com.squareup.BusProvider
import com.squareup.otto.Subscribe
import com.telrazo.sijibao.aidl.PushLogInterface
import com.telrazo.sijibao.bean.PushLog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotifyServiceTest {
    @Test
    fun pushLogIsKeptBoundedAndEachEntryPosted() {
        PushLog.pushLogs.clear()
        val posted = mutableListOf<String>()
        val listener = object {
            @Subscribe
            fun on(log: PushLog) { posted.add(log.content) }
        }
        BusProvider.getInstance().register(listener)
        try {
            val binder = Robolectric.buildService(NotifyService::class.java).create().get().onBind(Intent())
            val log = PushLogInterface.Stub.asInterface(binder)
            // Idling the main looper afterwards lets the bus posts made for these lines run before
            // the checks.
            for (i in 1..1010) log.sendPushLog("line $i")
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            BusProvider.getInstance().unregister(listener)
        }
        assertEquals((1..1010).map { "line $it" }, posted)
        // About 1000 kept, the oldest dropped.
        assertEquals(1001, PushLog.getPushLogs().size)
        assertEquals("line 10", PushLog.getPushLogs().peek()!!.content)
        assertEquals("line 1010", PushLog.getPushLogs().last().content)
    }
}
