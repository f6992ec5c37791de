/*
 * Runs the dispatcher's MainActivity under Robolectric and drives it through its 'native' method
 * channel. It watches what the app sends back on the 'flutter' event channel, which start()
 * subscribes to and collects into events. Web features are reached through an overlay view holding
 * a web view: web() calls the page bridge the way an injected script would and returns the script
 * the app evaluates in reply. Push tests use a local PushServer for the offline check and service
 * intents, or an HttpServer for canned answers. await() alternates idling the main looper with
 * short sleeps until a condition holds.
 */
package com.example.sjb_dispatcher

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import cc.zuv.android.pusher.service.PusherService
import com.amap.api.location.AMapLocationClient
import com.previewlibrary.GPreviewActivity
import com.example.sjb_dispatcher.util.ImageUtil
import com.sun.net.httpserver.HttpServer
import com.telrazo.sijibao.util.DeviceInfoUtil
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import io.flutter.plugin.common.EventChannel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import pushserver.PushServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class DispatcherTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * Every event the app sends on the 'flutter' channel, in arrival order; an event that isn't a
     * map fails the cast in the sink.
     */
    private val events = mutableListOf<Map<*, *>>()
    /**
     * These stay null unless a test starts a server, so stop() only shuts down what was started.
     */
    private var server: PushServer? = null
    private var http: HttpServer? = null

    @Before
    fun start() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        idle()
        // Subscribed once per test after setup; errors and end of stream are ignored, so only
        // successful events are recorded.
        activity.flutterEngine.dartExecutor.listen("flutter", object : EventChannel.EventSink {
            override fun success(event: Any?) { events.add(event as Map<*, *>) }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
            override fun endOfStream() {}
        })
    }

    @After
    fun stop() {
        controller.destroy()
        server?.stop()
        http?.stop(0)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 10 seconds, idling the main looper between 20 ms sleeps so posted callbacks
     * can run. The final assert makes a timeout fail instead of passing silently.
     */
    private fun await(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        assertTrue(what())
    }

    /**
     * Returns whatever invokeMethod gives back; the tests read its result, hasReplied or
     * isNotImplemented. The channel defaults to 'native' and can name another plug-in's channel.
     */
    private fun call(method: String, args: Any?, channel: String = "native") =
        activity.flutterEngine.dartExecutor.invokeMethod(channel, method, args)

    /**
     * The overlay is expected as the second child of the content frame, index 1; a missing child
     * or a view of another type throws.
     */
    private fun overlay() = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(1) as TmsWebActivity

    /**
     * Unwrapped to the platform WebView so Robolectric's shadow can report loaded URLs, evaluated
     * scripts and back navigation.
     */
    private fun page() = overlay().webView!!.view as android.webkit.WebView

    /** The page calls the bridge as the injected script does; returns the script run in answer. */
    private fun web(item: String): String? {
        // Fetches the bridge object registered on the page under 'flutter_inappwebview'.
        val bridge = shadowOf(page()).getJavascriptInterface("flutter_inappwebview") as JsBridge
        // '7' is the callback id the reply must address, and the item is wrapped in a JSON array.
        // For example, getToken after sharing 'tok' is answered with a script containing
        // ['7']('tok').
        bridge._callHandler("sendToApp", "7", "[$item]")
        idle()
        // Returns the latest evaluated script, so a call that answers nothing leaves the previous
        // script as the result.
        return shadowOf(page()).lastEvaluatedJavascript
    }

    /**
     * Config keys travel nested under 'params'; pushKey 'K' is the key appended when the check
     * request is signed.
     */
    private fun pushConfig(httpUrl: String, tcp: String) = call("SjbPushConfig", mapOf("params" to mapOf(
        "pushTcpServer" to tcp, "appCode" to "A", "pushKey" to "K", "pushHttpServer" to httpUrl)))

    /**
     * Session 's1' is later expected verbatim in the offline check request.
     */
    private fun bind(state: String, user: String) =
        call("SjbPushBindUser", mapOf("params" to mapOf("state" to state, "userCode" to user, "session" to "s1")))

    @Test
    fun loginFetchesSignedOfflineMessagesAndStartsThePushService() {
        val server = PushServer().setHeartbeatMs(1000).start(0, 0).also { server = it }
        pushConfig(server.httpBaseUrl, server.tcpAddress)
        server.push("u1", """{"type":4096,"data":"one","mid":"m1"}""")
        server.push("u1", """{"type":4096,"data":"two","mid":"m2"}""")
        server.push("u1", """{"type":4096,"data":"three","mid":"m3"}""")
        bind("LoginIn", "u1")
        // The test waits instead of asserting at once because the check answer arrives
        // asynchronously.
        await { events.size == 3 }
        // the server lists newest first; the code hands the list over from its last entry, so newest last
        assertEquals(listOf("m1", "m2", "m3"), events.map { (it["content"] as Map<*, *>)["mid"] })
        assertEquals("mpush", events[0]["method"])
        assertEquals("one", (events[0]["content"] as Map<*, *>)["data"])
        val device = DeviceInfoUtil.getDeviceId(activity)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(PusherService::class.java.name, started.component!!.className)
        assertEquals("A\$u1\$$device", started.getStringExtra("userId"))
        assertEquals(server.tcpAddress, started.getStringExtra("tcpConfig"))

        // single() also proves the login made exactly one check request.
        val sent = JSONObject(server.checkBodies.single())
        val header = sent.getJSONObject("header")
        val body = sent.getJSONObject("body")
        assertEquals("u1", body.getString("uid"))
        assertEquals("A", body.getString("app_code"))
        assertEquals(device, header.getString("device_id"))
        assertEquals("s1", sent.getString("session"))
        // mac: MD5 of the sorted key=value pairs (header and body fields) and the key, upper case
        val signed = header.keys().asSequence().filter { it != "mac" }.sorted()
            .joinToString("") { "$it=${header.getString(it)}&" } + "key=K"
        val md5 = MessageDigest.getInstance("MD5").digest(signed.toByteArray())
        // The digest is written as two lower-case hex digits per byte, then upper-cased to match.
        assertEquals(md5.joinToString("") { "%02x".format(it) }.uppercase(), header.getString("mac"))

        // a user with nothing kept gets nothing
        bind("LoginIn", "u2")
        // Waiting on the second check body proves u2's check ran before the events are counted.
        await { server.checkBodies.size == 2 }
        // Ten more idle rounds, about 200 ms, give a late event the chance to arrive before the
        // test asserts that none did.
        repeat(10) { idle(); Thread.sleep(20) }
        assertEquals(3, events.size)

        bind("LoginOut", "u2")
        // Logout stops the service started at login.
        assertEquals(PusherService::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService.component!!.className)
        // The mpush_flutter channel lives in the same engine, and its logout stops the service
        // too, with no user code given.
        assertTrue(call("WyPushBindUser", mapOf("loginState" to "LoginOut"), "mpush_flutter").hasReplied())
        assertEquals(PusherService::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService.component!!.className)
    }

    @Test
    fun offlineCheckWithTheServerDownGoesThroughExceptionHandle() {
        val uncaught = mutableListOf<Throwable>()
        val handler = Thread.currentThread().uncaughtExceptionHandler
        // Uncaught exceptions on the test thread are collected instead of ending the run; the
        // original handler is saved to be put back.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        // Binding port 0 gets a free port, and use closes it at once, so nothing listens there and
        // both the HTTP and the TCP connection are refused.
        val port = ServerSocket(0).use { it.localPort }
        pushConfig("http://127.0.0.1:$port/", "127.0.0.1:$port")
        bind("LoginIn", "u3")
        // Both failures must be logged: a ConnectException under 'leader' and a ResponseThrowable
        // under 'check'.
        await { ShadowLog.getLogsForTag("leader").any { it.msg.contains("ConnectException") } }
        await { ShadowLog.getLogsForTag("check").any { it.msg.contains("ResponseThrowable") } }
        repeat(10) { idle(); Thread.sleep(20) }
        // Restored before asserting, so a failing assert doesn't leave the collecting handler on
        // the thread.
        Thread.currentThread().uncaughtExceptionHandler = handler
        assertEquals(listOf<Throwable>(), uncaught)
        assertTrue(events.isEmpty())
        // A failed check must neither send events nor finish the activity.
        assertTrue(!activity.isFinishing)

        // An empty answer is no message and no error.
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also { http = it }
        // A length of -1 tells HttpServer that the 200 answer has no body.
        http.createContext("/") { ex -> ex.sendResponseHeaders(200, -1); ex.close() }
        http.start()
        // Clears the lines from the earlier failure so the checks below see only this login.
        ShadowLog.clear()
        // Only the HTTP address changes; TCP still points at the closed port.
        pushConfig("http://127.0.0.1:${http.address.port}/", "127.0.0.1:$port")
        bind("LoginIn", "u3")
        await { ShadowLog.getLogsForTag("check").any { it.msg.startsWith("我成功了") } }
        // After the success prefix appears, no line with the error prefix may be among this
        // login's 'check' lines.
        assertEquals(listOf<String>(), ShadowLog.getLogsForTag("check").map { it.msg }.filter { it.startsWith("我错了") })
    }

    @Test
    fun startInitAndShowWyWareWebInjectTheBridgeIntoTheFirstPage() {
        assertTrue(call("startInit", null).hasReplied())
        assertTrue(call("noSuchMethod", null).isNotImplemented)
        // After startInit, both privacy flags on AMapLocationClient must be set.
        assertTrue(AMapLocationClient.privacyAgreed && AMapLocationClient.privacyShown)

        var seenHeader: String? = null
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also { http = it }
        http.createContext("/") { ex ->
            seenHeader = ex.requestHeaders.getFirst("X-Page")
            val text = "<html><head><title>t</title></head><body>hi</body></html>".toByteArray()
            ex.sendResponseHeaders(200, text.size.toLong())
            ex.responseBody.use { it.write(text) }
        }
        http.start()
        val url = "http://127.0.0.1:${http.address.port}/page"
        call("showWyWareWeb", mapOf("params" to url))
        assertEquals(View.VISIBLE, overlay().visibility)
        // The overlay loads the URL exactly as given.
        assertEquals(url, shadowOf(page()).lastLoadedUrl)

        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = mapOf("X-Page" to "1")
        }
        val x5 = overlay().webView!!
        // The app fetches the first main-frame request itself: the header reaches the server, and
        // the HTML comes back with a script inserted right after <head>.
        val first = x5.webViewClient.shouldInterceptRequest(x5, request)
        val html = first.data.readBytes().toString(Charsets.UTF_8)
        assertEquals("1", seenHeader)
        assertTrue(html.startsWith("<html><head><script>if (window.top == null"))
        assertTrue(html.endsWith("</script><title>t</title></head><body>hi</body></html>"))
        assertEquals("text/html", first.mimeType)
        // A second identical request is not intercepted, so only the first page gets the script.
        assertNull(x5.webViewClient.shouldInterceptRequest(x5, request))
    }

    @Test
    fun webBridgeAnswersThePageAndTellsFlutter() {
        // The token shared from Flutter is what getToken answers.
        call("shareToken", mapOf("params" to "tok"))
        call("showWyWareWeb", mapOf("params" to "http://127.0.0.1:1/"))
        assertTrue(web("""{"type":"getToken"}""")!!.contains("['7']('tok')"))
        assertTrue(web("""{"type":"getTheme"}""")!!.contains("('#01D28E')"))
        // A LoginOut bind still sets the user code that state is stored under, so the value u1
        // stores is not seen by u2.
        bind("LoginOut", "u1")
        web("""{"type":"setState","data":{"key":"k","value":"v w, x"}}""")
        // The value comes back JSON-encoded in quotes, with its space and comma intact.
        assertTrue(web("""{"type":"getState","data":{"key":"k"}}""")!!.contains("""['7']('"v w, x"')"""))
        bind("LoginOut", "u2")
        assertTrue(web("""{"type":"getState","data":{"key":"k"}}""")!!.contains("['7']('')"))
        bind("LoginOut", "u1")
        web("""{"type":"delState","data":{"key":"k"}}""")
        // After delState the key reads as empty, the same answer as a type the bridge doesn't
        // know.
        assertTrue(web("""{"type":"getState","data":{"key":"k"}}""")!!.contains("['7']('')"))
        assertTrue(web("""{"type":"noSuchType"}""")!!.contains("['7']('')"))

        for (type in listOf("goBack", "closeWindow", "logout")) {
            // Each close action needs the overlay shown again, and an empty URL is enough for
            // that.
            call("showWyWareWeb", mapOf("params" to ""))
            web("""{"type":"$type"}""")
            assertEquals(type, View.GONE, overlay().visibility)
        }
        // Of the three close actions only logout tells Flutter, and it sends no content.
        assertEquals(listOf(mapOf("method" to "logout")), events)

        web("""{"type":"viewFile","url":"http://127.0.0.1:1/a.png"}""")
        // viewFile starts the preview screen with a single image item carrying the file URL.
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(GPreviewActivity::class.java.name, preview.component!!.className)
        val shown = preview.getParcelableArrayListExtra<ImageUtil>(GPreviewActivity.EXTRA_DATA)!!.single()
        assertEquals("http://127.0.0.1:1/a.png", shown.url)

        call("showWyWareWeb", mapOf("params" to ""))
        web("""{"type":"goToAppPage","data":{"page":"orders"}}""")
        assertEquals(View.GONE, overlay().visibility)
        // goToAppPage hides the overlay and forwards its data to Flutter as content.
        assertEquals(mapOf("method" to "goToAppPage", "content" to mapOf("page" to "orders")), events.last())
    }

    @Test
    fun fileInputAnswersThePageAndBackClosesTheOverlayThenTheApp() {
        call("showWyWareWeb", mapOf("params" to "http://127.0.0.1:1/"))
        // Every answer given to the page's file callback; null means nothing was chosen.
        val answers = mutableListOf<Array<Uri?>?>()
        // A var so the last case can switch the accepted types the params report.
        var types = arrayOf("image/*")
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = types
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = null
        }
        // Opens the page's file input and answers the camera permission request, granting or
        // denying three entries alike. It then drains the started-for-result queue for request
        // code 300, the chooser, and returns null if none was started.
        fun choose(grant: Boolean): Intent? {
            val x5 = overlay().webView!!
            x5.webChromeClient.onShowFileChooser(x5, ValueCallback { answers.add(it) }, params)
            val asked = shadowOf(activity).lastRequestedPermission
            assertEquals(android.Manifest.permission.CAMERA, asked.requestedPermissions[0])
            val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // The system's answer, as the permission screen returns it.
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK,
                Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(3) { result }))
            // generateSequence stops at the first null, and a request with another code is
            // consumed and skipped.
            return generateSequence { shadowOf(activity).nextStartedActivityForResult }
                .firstOrNull { it.requestCode == 300 }?.intent
        }

        // picked file
        val chooser = choose(true)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The camera intent is offered beside the picker as an initial intent.
        val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val picked = Uri.parse("content://media/external/images/1")
        // A picked file comes back as the data Uri and reaches the page unchanged.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(picked), answers.last()!!.toList())
        // a photo taken: the camera answers OK without a data Uri
        val before = activity.getExternalFilesDir(null)!!.listFiles()!!.toSet()
        val chooser2 = choose(true)!!
        // Opening the chooser creates the capture file in the external files dir, and the set
        // difference finds it.
        val photo = (activity.getExternalFilesDir(null)!!.listFiles()!!.toSet() - before).single()
        // Bytes are written as a camera would before it answers.
        photo.writeBytes(byteArrayOf(1, 2, 3))
        shadowOf(activity).receiveResult(chooser2, Activity.RESULT_OK, Intent())
        // With no data Uri, the answer is the capture file itself.
        assertEquals(listOf(Uri.fromFile(photo)), answers.last()!!.toList())
        // nothing chosen
        shadowOf(activity).receiveResult(choose(true)!!, Activity.RESULT_CANCELED, null)
        assertNull(answers.last())
        assertEquals(3, answers.size)
        // permission refused: no chooser, the page is answered with nothing
        assertNull(choose(false))
        // Denial shows the toast and answers the page with null instead of leaving the callback
        // waiting.
        assertEquals("权限申请失败！", ShadowToast.getTextOfLatestToast())
        assertEquals(4, answers.size)
        assertNull(answers.last())
        // an extension the MIME map doesn't know: the picker opens, without the camera
        types = arrayOf(".zzz")
        // '.zzz' has no MIME mapping, so no camera is offered, but the chooser still opens.
        assertEquals(0, choose(true)!!.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.size)

        shadowOf(page()).setCanGoBack(true)
        // Back first goes back in the page while it can, then hides the overlay, and only with the
        // overlay hidden finishes the activity.
        activity.onBackPressed()
        assertEquals(1, shadowOf(page()).goBackInvocations)
        assertEquals(View.VISIBLE, overlay().visibility)
        shadowOf(page()).setCanGoBack(false)
        activity.onBackPressed()
        assertEquals(View.GONE, overlay().visibility)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
