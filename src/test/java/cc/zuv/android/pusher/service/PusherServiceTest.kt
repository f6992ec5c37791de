/*
 * Runs PusherService end to end against an in-process PushServer. setUp starts the server and
 * routes PusherService's binding of NotifyService to a real NotifyService binder; startService
 * then starts the service with a user id and the server's address and waits until the server sees
 * that user bound. Tests push or kick from the server, pump the main looper through until, and
 * compare what listen recorded on each activity's Flutter event channels. tearDown destroys the
 * MPush client and stops the server, because both live beyond a single test.
 */
package cc.zuv.android.pusher.service

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.mpush.android.MPush
import com.example.mpush_flutter.MpushFlutterPlugin
import com.telrazo.push.rop.MessageDispatcher
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.EventChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import pushserver.PushServer

@RunWith(RobolectricTestRunner::class)
class PusherServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Same appCode$userCode$deviceId form that BaseActivity's initPush builds for the service.
     */
    private val uid = "APP\$u1\$dev1"
    private lateinit var server: PushServer
    private lateinit var service: ServiceController<PusherService>

    @Before
    fun setUp() {
        // The 1000 ms heartbeat set here is what the handshake broadcast is later checked against.
        server = PushServer().setHeartbeatMs(1000).start(0, 0)
        // A device connects PusherService's bindService to NotifyService's binder.
        val notify = Robolectric.buildService(NotifyService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, NotifyService::class.java), notify.onBind(Intent()))
    }

    @After
    fun tearDown() {
        MPush.I.destroy()
        server.stop()
    }

    private fun startService() {
        // The action and the userId and tcpConfig extras match what initPush sends; startCommand
        // runs onStartCommand right after create.
        service = Robolectric.buildService(PusherService::class.java,
            Intent("cc.zuv.android.messager.action.message").putExtra("userId", uid).putExtra("tcpConfig", server.tcpAddress))
            .create().startCommand(0, 1)
        // Waiting for the bind first means later pushes find the user, since push answers 0 for an
        // unbound id.
        assertTrue(server.awaitBound(uid, 5000))
    }

    private fun until(what: String, done: () -> Boolean) {
        // Polls for up to 5 s, idling the main looper each round so posted callbacks and
        // broadcasts run, and fails naming the awaited step on timeout.
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun listen(app: ActivityController<out FlutterActivity>, channel: String): MutableList<Any?> {
        val events = mutableListOf<Any?>()
        // Registers as the receiver of the named event channel, as Flutter would; error events are
        // recorded by their code.
        assertTrue(app.get().flutterEngine.dartExecutor.listen(channel, object : EventChannel.EventSink {
            override fun success(event: Any?) { events.add(event) }
            override fun error(code: String?, message: String?, details: Any?) { events.add(code) }
            override fun endOfStream() {}
        }))
        return events
    }

    /**
     * setup takes the activity through create, start and resume, and the idle then runs work that
     * was posted meanwhile.
     */
    private fun <T : FlutterActivity> startApp(type: Class<T>): ActivityController<T> =
        Robolectric.buildActivity(type).setup().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun livePushesBecomeMessagesNotificationsAndFlutterEvents() {
        val dispatcher = startApp(com.example.sjb_dispatcher.MainActivity::class.java)
        val cloud = startApp(com.example.whole_wy_cloud.MainActivity::class.java)
        // Two activities listen on the flutter channel and the cloud one also on the plugin
        // channel, so each push should reach all three lists.
        val dispatcherEvents = listen(dispatcher, "flutter")
        val cloudEvents = listen(cloud, "flutter")
        val pluginEvents = listen(cloud, MpushFlutterPlugin.MPUSH_TO_FLUTTER_CHANNEL)
        startService()
        until("handshake") { shadowOf(app).broadcastIntents.any { it.action == PusherService.ACTION_HANDSHAKE_OK } }
        val handshake = shadowOf(app).broadcastIntents.single { it.action == PusherService.ACTION_HANDSHAKE_OK }
        // The handshake broadcast carries the server heartbeat, 1000 ms, and the app package as a
        // category.
        assertEquals(1000, handshake.getIntExtra(PusherService.EXTRA_HEARTBEAT, 0))
        assertTrue(handshake.hasCategory(app.packageName))

        // The last ring was 1 s ago: none of these rings (on SDK 26+ the channel sounds, so the
        // ring shows in lastRingTime only).
        val rang = System.currentTimeMillis() - 1000
        MessageDispatcher.lastRingTime = rang
        // push returns how many bound clients received it: 1 for uid here, 0 for the other user id
        // below.
        assertEquals(1, server.push(uid, """{"type":4096,"data":"hi","mid":"m1","title":"T1","sub_title_android":"S1","from_code":"f","to_code":"t","create_time":11}"""))
        assertEquals(1, server.push(uid, """{"type":12288,"data":"pic","extra":"http://img/1.png","mid":"m2","title":"T2","sub_title_android":"S2","create_time":12}"""))
        assertEquals(1, server.push(uid, """{"type":24576,"data":"order","mid":"m3","title":"T3","sub_title_android":"S3","create_time":13}"""))
        assertEquals(0, server.push("APP\$other\$dev", """{"type":4096,"data":"not mine"}"""))
        until("three pushes") { pluginEvents.size >= 3 && dispatcherEvents.size >= 3 && cloudEvents.size >= 3 }
        // The extra wait and idle let any late event or notification arrive before the counts are
        // compared.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()

        for (events in listOf(dispatcherEvents, cloudEvents, pluginEvents)) {
            assertEquals(listOf("mpush"), events.map { (it as Map<*, *>)["method"] }.distinct())
            val c = events.map { (it as Map<*, *>)["content"] as Map<*, *> }
            // The expected data shows the text push arriving with a tab appended and the image
            // push with a space and a tab, while type 24576 arrives unchanged.
            assertEquals(listOf(listOf("hi\t", 4096, "m1", "T1", "S1"), listOf("pic \t", 12288, "m2", "T2", "S2"),
                listOf("order", 24576, "m3", "T3", "S3")),
                c.map { listOf(it["data"], it["type"], it["mid"], it["title"], it["sub_title_android"]) })
            // create_time 11 and to_code t from the first payload reach Flutter as create_time and
            // to_app_code.
            assertEquals(listOf(11L, "t"), listOf(c[0]["create_time"], c[0]["to_app_code"]))
        }

        // One notification per type, its id the type.
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Three distinct types give three notifications.
        assertEquals(3, nm.allNotifications.size)
        val text = nm.getNotification(4096)
        assertEquals("T1", shadowOf(text).contentTitle)
        assertEquals("S1", shadowOf(text).contentText)
        // Each notification opens with its own message.
        assertEquals("m1", shadowOf(text.contentIntent).savedIntent.getStringExtra("seq"))
        assertEquals(12288, shadowOf(nm.getNotification(12288).contentIntent).savedIntent.getIntExtra("type", 0))
        assertEquals(rang, MessageDispatcher.lastRingTime)

        // NotifyService's binder goes away: the next push binds again and only it is sent.
        // A later message of a known type replaces its notification and rings again after 5 s.
        shadowOf(app).boundServiceConnections.first().onServiceDisconnected(ComponentName(app, NotifyService::class.java))
        // Moving the last ring 6 s back lets the next push ring, which moves lastRingTime past
        // rang.
        MessageDispatcher.lastRingTime = rang - 5000
        server.push(uid, """{"type":4096,"data":"again","mid":"m4","title":"T4","sub_title_android":"S4"}""")
        until("fourth push") { pluginEvents.size >= 4 }
        // Still three, because the new 4096 message replaced that notification, now titled T4.
        assertEquals(3, nm.allNotifications.size)
        assertEquals("T4", shadowOf(nm.getNotification(4096)).contentTitle)
        assertTrue(MessageDispatcher.lastRingTime > rang)

        // A payload that is not a JSON object is dropped.
        service.get().onReceivePush(MPush.I.client, "not json".toByteArray(), 99)
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, pluginEvents.size)
        assertEquals(4, dispatcherEvents.size)

        // Stopping the service unbinds the user and ends the client.
        service.destroy()
        assertFalse(MPush.I.hasStarted())
        assertTrue(server.awaitConnectionCount(0, 5000))
        assertFalse(server.isBound(uid))
        until("disconnect broadcast") {
            shadowOf(app).broadcastIntents.any { it.action == PusherService.ACTION_CONNECTIVITY_CHANGE }
        }
        val disconnect = shadowOf(app).broadcastIntents.single { it.action == PusherService.ACTION_CONNECTIVITY_CHANGE }
        // The default true makes a missing extra fail as well as a true one.
        assertFalse(disconnect.getBooleanExtra(PusherService.EXTRA_CONNECT_STATE, true))
        // Destroying the activities unregisters their bus listeners before the next test runs.
        dispatcher.destroy(); cloud.destroy()
    }

    @Test
    fun kickPostsKickUserEventAndLogoutThenStoppingEndsTheClient() {
        val cloud = startApp(com.example.whole_wy_cloud.MainActivity::class.java)
        val pluginEvents = listen(cloud, MpushFlutterPlugin.MPUSH_TO_FLUTTER_CHANNEL)
        startService()
        // The server reports one bound connection kicked.
        assertEquals(1, server.kick(uid))
        until("kick") { pluginEvents.isNotEmpty() }
        // The plugin channel gets exactly one kickUser event, and a logout broadcast named after
        // the package goes out.
        assertEquals(mapOf("method" to "kickUser"), pluginEvents.single())
        assertNotNull(shadowOf(app).broadcastIntents.singleOrNull { it.action == app.packageName + "logout" })
        assertFalse(server.isBound(uid))
        cloud.destroy()
    }

    @Test
    fun aStickyRestartWithoutIntentDoesNotCrash() {
        // A null intent, as in a sticky restart, must still start the client; tearDown destroys it
        // again.
        Robolectric.buildService(PusherService::class.java).create().get().onStartCommand(null, 0, 1)
        assertTrue(MPush.I.hasStarted())
    }
}
