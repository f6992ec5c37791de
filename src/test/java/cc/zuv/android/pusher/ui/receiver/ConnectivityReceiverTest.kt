/*
 * Registers a ConnectivityReceiver for the connectivity broadcast and steps Robolectric's
 * ConnectivityManager shadow through three situations: WiFi active and connected, no active
 * network with mobile and WiFi both disconnected, and mobile still connecting. After each change a
 * broadcast is sent and the main looper is drained, so the receiver reads each situation before
 * the next one replaces it. onConnect and onDisConn calls are recorded as text in one list, and
 * the final assertion checks their kind, argument and order together.
 */
package cc.zuv.android.pusher.ui.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import cc.zuv.android.pusher.service.PusherServiceListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class ConnectivityReceiverTest {
    @Test
    fun tellsTheListenerWhenTheNetworkComesAndGoes() {
        val app = RuntimeEnvironment.getApplication()
        // One shared list for both callbacks keeps the relative order of connects and disconnects
        // visible to the assertion.
        val calls = mutableListOf<String>()
        val listener = object : PusherServiceListener {
            override fun onConnect(ret: Boolean) { calls.add("connect $ret") }
            override fun onDisConn(ret: Boolean) { calls.add("disconnect $ret") }
            override fun onLocate(lat: Double, lng: Double, alt: Double, geoType: Byte) {}
            override fun onLocate(lat: Double, lng: Double, alt: Double, geoType: Byte, mcc: Int, mnc: Int, lac: Int, cid: Int, sid: Int, nid: Int, bid: Int) {}
            override fun onReaded(fcode: String?) {}
        }
        app.registerReceiver(ConnectivityReceiver(listener), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Builds a NetworkInfo whose detailed state follows the coarse one: CONNECTED maps to
        // DetailedState.CONNECTED and any other state, here DISCONNECTED or CONNECTING, maps to
        // DetailedState.DISCONNECTED; the subtype is 0 and the network is marked available.
        fun info(type: Int, state: NetworkInfo.State) = ShadowNetworkInfo.newInstance(
            if (state == NetworkInfo.State.CONNECTED) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            type, 0, true, state)
        fun broadcast() {
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            // sendBroadcast only queues delivery; idling the main looper runs the receiver now,
            // while the shadow still holds the state just set.
            shadowOf(Looper.getMainLooper()).idle()
        }

        cm.setActiveNetworkInfo(info(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED))
        broadcast()
        // With no active network and both mobile and WiFi disconnected, this is the broadcast
        // expected to produce the disconnect call.
        cm.setActiveNetworkInfo(null)
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED))
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED))
        broadcast()
        // Still connecting on mobile: neither.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING))
        broadcast()
        // One connect and then one disconnect, both passing true; the connecting broadcast adds
        // nothing.
        assertEquals(listOf("connect true", "disconnect true"), calls)
    }
}
