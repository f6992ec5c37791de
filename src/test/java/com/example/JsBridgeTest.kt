/*
 * Plays the web page side of the bridge: each test calls JsBridge._callHandler on the overlay's
 * WebView the way the page's script does, then reads the answer from the last JavaScript the
 * WebView evaluated. Everything sent to Flutter over the "flutter" event channel is collected in
 * toFlutter, so a test can check both what the page was told and what Flutter received. The tests
 * cover per-user state storage, commands that close the overlay, and viewFile routing, where image
 * URLs open a preview screen that loads over HTTP and all other files go to Flutter.
 */
package com.example

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.example.config.CommonConfig
import com.example.whole_wy_cloud.MainActivity
import com.previewlibrary.GPreviewActivity
import com.sun.net.httpserver.HttpServer
import io.flutter.plugin.common.EventChannel
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress

/** The web page bridge, played as the page calls window.flutter_inappwebview._callHandler. */
@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    private lateinit var activity: MainActivity
    /**
     * Collects each event, and each error code, sent to Flutter in arrival order; it starts empty
     * for every test because JUnit makes a new instance per test.
     */
    private val toFlutter = mutableListOf<Any?>()

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Registered after setup, so only events sent during the test itself are recorded.
        activity.flutterEngine.dartExecutor.listen("flutter", object : EventChannel.EventSink {
            override fun success(event: Any?) { toFlutter.add(event) }
            override fun error(code: String?, message: String?, details: Any?) { toFlutter.add(code) }
            override fun endOfStream() {}
        })
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The overlay is the content view's second child; tests read and set its visibility directly.
     */
    private fun overlay() = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(1) as WyWebActivity

    private fun web() = shadowOf(overlay().webView!!.view as android.webkit.WebView)

    /** Sends [args] as the page does and returns the page's answer (null when none came). */
    private fun page(args: String): String? {
        // Kept to tell a new answer apart from one left over from an earlier call.
        val before = web().lastEvaluatedJavascript
        (web().getJavascriptInterface("flutter_inappwebview") as JsBridge)._callHandler("sendToApp", "5", args)
        idle()
        // Null when the WebView has never evaluated any JavaScript.
        val js = web().lastEvaluatedJavascript ?: return null
        // Compared by reference: an unchanged object means nothing new was evaluated, while a
        // fresh answer with the same text is a different object and still counts.
        if (js === before) return null
        // The answer arrives as a callback call with the result as a JavaScript string literal;
        // wrapping that argument in brackets and parsing it as a JSON array unescapes it, so a
        // literal of \"a b, c\" comes back as the text "a b, c" with its quotes.
        return JSONArray("[" + js.substringAfter("[\"5\"](").substringBefore(");delete") + "]").getString(0)
    }

    @Test
    fun stateIsKeptPerUserCode() {
        // Pages send data as a JSON text.
        CommonConfig.userCode = "u1"
        // setState answers the page with an empty string; the value holds a comma and spaces, so a
        // stored value must survive them unsplit.
        assertEquals("", page("""[{"type":"setState","data":"{\"key\":\"k\",\"value\":\"a b, c\"}"}]"""))
        // getState returns the stored value JSON-encoded, so a string comes back with its quotes.
        assertEquals("\"a b, c\"", page("""[{"type":"getState","data":"{\"key\":\"k\"}"}]"""))
        // or as an object
        assertEquals("", page("""[{"type":"setState","data":{"key":"o","value":{"n":"x, y z"}}}]"""))
        // An object value comes back as the same JSON object.
        assertEquals("""{"n":"x, y z"}""", page("""[{"type":"getState","data":{"key":"o"}}]"""))
        // No key: nothing changes, the page is still answered.
        assertEquals("", page("""[{"type":"setState","data":"{\"value\":\"x\"}"}]"""))
        // Asking for no key answers "" rather than nothing.
        assertEquals("", page("""[{"type":"getState","data":"{}"}]"""))
        // No data at all: answered "", nothing stored or removed.
        for (type in listOf("setState", "delState", "getState")) assertEquals(type, "", page("""[{"type":"$type"}]"""))
        // The value under "k" is still there, so a delState without data removed nothing.
        assertEquals("\"a b, c\"", page("""[{"type":"getState","data":"{\"key\":\"k\"}"}]"""))

        CommonConfig.userCode = "u2"
        // Another user code sees nothing under the same key.
        assertEquals("", page("""[{"type":"getState","data":"{\"key\":\"k\"}"}]"""))
        CommonConfig.userCode = "u1"
        // After deleting under u1, its key reads as "".
        assertEquals("", page("""[{"type":"delState","data":"{\"key\":\"k\"}"}]"""))
        assertEquals("", page("""[{"type":"getState","data":"{\"key\":\"k\"}"}]"""))
    }

    @Test
    fun goBackCloseWindowAndLogoutCloseTheOverlay() {
        // Shows the overlay on a local address that never has to load.
        activity.flutterEngine.dartExecutor.invokeMethod("native", "showWyWareWeb", mapOf("params" to "http://127.0.0.1:9/a"))
        web().pushEntryToHistory("http://127.0.0.1:9/a")
        web().pushEntryToHistory("http://127.0.0.1:9/b")
        // goBack with history left moves the WebView back and gives the page no answer.
        assertNull(page("""[{"type":"goBack"}]"""))
        assertEquals(1, web().goBackInvocations)
        assertEquals(View.VISIBLE, overlay().visibility)
        // With the WebView unable to go back further, goBack hides the overlay instead.
        page("""[{"type":"goBack"}]""")
        assertEquals(View.GONE, overlay().visibility)

        for (type in listOf("closeWindow", "logout", "loginOut")) {
            overlay().visibility = View.VISIBLE
            val shown = overlay().webView
            page("""[{"type":"$type"}]""")
            assertEquals(type, View.GONE, overlay().visibility)
            // Each closing type also replaces the overlay's webView object.
            assertNotSame(type, shown, overlay().webView)
        }
        // Only two events reach Flutter in this test, both logout, although three closing types
        // were sent.
        assertEquals(listOf(mapOf("method" to "logout"), mapOf("method" to "logout")), toFlutter)
    }

    @Test
    fun viewFileShowsImagesAndPassesTheRestToFlutter() {
        // A real 2×2 PNG, so the preview screen has an image it can decode.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val asked = mutableListOf<String>()
        // Port 0 lets the system pick a free port, read back from server.address; the handler
        // records each request's raw path and Referer header, and serves the PNG only for the
        // escaped path of "a b.png", answering 404 with no body otherwise.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            asked.add(ex.requestURI.rawPath + " " + ex.requestHeaders.getFirst("Referer"))
            val found = ex.requestURI.rawPath == "/img/a%20b.png"
            ex.sendResponseHeaders(if (found) 200 else 404, if (found) png.size.toLong() else -1)
            if (found) ex.responseBody.write(png)
            ex.close()
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}/img/"
            // viewFile for an image gives the page no answer and starts the preview screen, which
            // this builds from the started intent. The image loads off the main thread, so the
            // loop drains the looper and sleeps until the image is ready or the screen finishes,
            // giving up after ten seconds.
            fun preview(args: String): GPreviewActivity {
                assertNull(page(args))
                val screen = Robolectric.buildActivity(GPreviewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
                val end = System.currentTimeMillis() + 10_000
                while (System.currentTimeMillis() < end && !screen.isFinishing && screen.previewFragment?.isImageReady != true) {
                    idle(); Thread.sleep(20)
                }
                return screen
            }
            // The URL here sits inside data and holds a raw space, which is requested as %20.
            assertTrue(preview("""[{"type":"viewFile","data":{"url":"${base}a b.png"}}]""").previewFragment!!.isImageReady)
            // Already escaped names are not escaped again; a failed load closes the screen with a toast.
            assertTrue(preview("""[{"type":"viewFile","url":"${base}gone%20c.jpg"}]""").isFinishing)
            assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast())
            // Both requests carry "app.example" as Referer, and the second path shows %20 kept as
            // is.
            assertEquals(listOf("/img/a%20b.png app.example", "/img/gone%20c.jpg app.example"), asked)
        } finally {
            server.stop(0)
        }

        // The whole viewFile message, URL nested in data, is what Flutter should receive for a
        // non-image file.
        val pdf = mapOf("type" to "viewFile", "data" to mapOf("url" to "http://127.0.0.1:9/f.pdf"))
        page("""[{"type":"viewFile","data":{"url":"http://127.0.0.1:9/f.pdf"}}]""")
        overlay().visibility = View.VISIBLE
        // goToAppPage also hides the overlay.
        page("""[{"type":"goToAppPage","data":{"route":"/orders","id":3}}]""")
        assertEquals(View.GONE, overlay().visibility)
        page("""[{"type":"scanCode","data":"x"}]""")
        // viewFile and scanCode pass the page's whole message as content, while goToAppPage passes
        // only its data; the id 3 arrives as 3.0, a double.
        assertEquals(listOf(
            mapOf("method" to "viewFile", "content" to pdf),
            mapOf("method" to "goToAppPage", "content" to mapOf("route" to "/orders", "id" to 3.0)),
            mapOf("method" to "scanCode", "content" to mapOf("type" to "scanCode", "data" to "x"))), toFlutter)
        // None of these three commands starts an activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun imageUrlsAreTheSupportedExtensions() {
        val images = listOf("a.png", "a.jpg", "a.jpeg", "a.gif", "a.webp", "a.JPG", "a.PNG", "a.JPEG")
        // Only all-lowercase or all-uppercase extensions count: "a.Jpg" does not, and neither does
        // a query after the extension or a trailing slash.
        val others = listOf("a.pdf", "a.png?x=1", "a.Jpg", "a.bmp", "png/")
        for (name in images + others) {
            page("""[{"type":"viewFile","url":"http://127.0.0.1:9/$name"}]""")
            val started = shadowOf(activity).nextStartedActivity
            // An image name must start the preview screen and any other must start nothing.
            assertEquals(name, name in images, started?.component?.className == GPreviewActivity::class.java.name)
        }
        // Every non-image name produced exactly one Flutter event, and no image name produced one.
        assertEquals(others.size, toFlutter.size)
    }
}
