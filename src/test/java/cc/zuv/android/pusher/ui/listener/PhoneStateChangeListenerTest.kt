/*
 * Drives PhoneStateChangeListener with the four data-link states the telephony service reports, in
 * the order a link comes up and goes down, and checks what reaches the PusherServiceListener;
 * every callback except onConnect is left empty, so only onConnect calls are counted.
 */
package cc.zuv.android.pusher.ui.listener

import android.telephony.TelephonyManager
import cc.zuv.android.pusher.service.PusherServiceListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhoneStateChangeListenerTest {
    @Test
    fun aConnectedDataLinkTellsTheListener() {
        // Holds each onConnect argument in call order, so one assertion checks both how many calls
        // came and what they passed.
        val calls = mutableListOf<Boolean>()
        val listener = PhoneStateChangeListener(object : PusherServiceListener {
            override fun onConnect(ret: Boolean) { calls.add(ret) }
            override fun onDisConn(ret: Boolean) {}
            override fun onLocate(lat: Double, lng: Double, alt: Double, geoType: Byte) {}
            override fun onLocate(lat: Double, lng: Double, alt: Double, geoType: Byte, mcc: Int, mnc: Int, lac: Int, cid: Int, sid: Int, nid: Int, bid: Int) {}
            override fun onReaded(fcode: String?) {}
        })
        // What the telephony service calls as the data link changes.
        for (state in listOf(TelephonyManager.DATA_CONNECTING, TelephonyManager.DATA_CONNECTED,
                TelephonyManager.DATA_SUSPENDED, TelephonyManager.DATA_DISCONNECTED)) {
            listener.onDataConnectionStateChanged(state)
        }
        // Of the four states exactly one produces an onConnect call, and that call passes false.
        assertEquals(listOf(false), calls)
    }
}
