/*
 * Drives the mpush_flutter method channel of a started app against a local PushServer. The device
 * id is read, the push config is set, and a login bind must start PusherService with an intent
 * naming the user and the server's TCP address. The test then starts that service itself and waits
 * for the server to see the user bound. A logout bind must stop the service again. Each test
 * instance starts its own server, which tearDown stops.
 */
package com.example.mpush_flutter

import android.content.Intent
import android.os.Looper
import cc.zuv.android.pusher.service.PusherService
import com.mpush.android.MPush
import com.telrazo.sijibao.util.DeviceInfoUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pushserver.PushServer

@RunWith(RobolectricTestRunner::class)
class MpushFlutterPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = PushServer().setHeartbeatMs(1000).start(0, 0)

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun tearDown() {
        MPush.I.destroy()
        server.stop()
    }

    @Test
    fun flutterConfiguresBindsAndUnbindsThePushUser() {
        val controller = Robolectric.buildActivity(com.example.whole_wy_cloud.MainActivity::class.java).setup()
        // Setup leaves work queued on the paused main looper, and idling runs it before the
        // engine's plugins are read.
        shadowOf(Looper.getMainLooper()).idle()
        val engine = controller.get().flutterEngine
        assertNotNull(engine.plugins.get(MpushFlutterPlugin::class.java))
        val dart = engine.dartExecutor

        assertEquals(DeviceInfoUtil.getDeviceId(app), dart.invokeMethod("mpush_flutter", "WyDeviceId", null).result)

        assertTrue(dart.invokeMethod("mpush_flutter", "WyPushConfig", mapOf("appCode" to "APP", "pushTcpServer" to server.tcpAddress)).hasReplied())
        assertTrue(dart.invokeMethod("mpush_flutter", "WyPushBindUser", mapOf("userCode" to "u9", "loginState" to "LoginIn")).hasReplied())
        assertTrue(dart.invokeMethod("mpush_flutter", "WyNoSuchMethod", null).isNotImplemented)
        val started = shadowOf(app).nextStartedService
        // The escaped dollars are literal: appCode, userCode and device id are joined by '$', for
        // example APP$u9$ followed by the id.
        val userId = "APP\$u9\$" + DeviceInfoUtil.getDeviceId(app)
        // nextStartedService takes the oldest unread start from the app's queue, which is the one
        // the login bind caused.
        assertEquals(PusherService::class.java.name, started.component!!.className)
        assertEquals("cc.zuv.android.messager.action.message", started.action)
        assertEquals(userId, started.getStringExtra("userId"))
        assertEquals(server.tcpAddress, started.getStringExtra("tcpConfig"))
        // The system runs the service with that intent: it binds the user on the push server.
        Robolectric.buildService(PusherService::class.java, Intent(started)).create().startCommand(0, 1)
        // Waits up to 5000 ms for the server to report the bind.
        assertTrue(server.awaitBound(userId, 5000))

        dart.invokeMethod("mpush_flutter", "WyPushBindUser", mapOf("userCode" to "u9", "loginState" to "LoginOut"))
        assertEquals(PusherService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        controller.destroy()
    }
}
