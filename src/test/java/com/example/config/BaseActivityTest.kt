/*
 * Checks what a BaseActivity app does when Flutter calls the "native" channel, when the overlay's
 * page opens a file input, and when the back key is pressed, using whole_wy_cloud's MainActivity.
 * Flutter calls go through flutter(), which wraps the argument under "params"; page answers are
 * read from the JavaScript the overlay's WebView last evaluated. The file-input test plays the
 * full Android sequence: the chooser callback, the runtime permission request, the system's
 * permission result, the started chooser, and the picker or camera result, checking that the
 * page's callback is answered exactly once per request.
 */
package com.example.config

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.amap.api.location.AMapLocationClient
import com.example.JsBridge
import com.example.WyWebActivity
import com.example.whole_wy_cloud.MainActivity
import com.telrazo.sijibao.util.DeviceInfoUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** What Flutter asks of a BaseActivity app, its file input and its back key. */
@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // Robolectric gives each test new app directories; FileProvider keeps the first test's roots in a static cache.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Setup resumes the activity; draining the looper runs the work it posted.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun flutter(method: String, params: Any?) =
        activity.flutterEngine.dartExecutor.invokeMethod("native", method, mapOf("params" to params))

    /**
     * The overlay is the content view's second child.
     */
    private fun overlay() = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(1) as WyWebActivity

    /**
     * The platform WebView's shadow, which records loaded URLs, evaluated scripts, history and
     * JavaScript interfaces.
     */
    private fun web() = shadowOf(overlay().webView!!.view as android.webkit.WebView)

    /** The page asks, as window.flutter_inappwebview._callHandler does; returns the answer given to the page. */
    private fun page(type: String): String? {
        (web().getJavascriptInterface("flutter_inappwebview") as JsBridge)._callHandler("sendToApp", "9", """[{"type":"$type"}]""")
        shadowOf(Looper.getMainLooper()).idle()
        // Cuts out the string literal passed to the page's callback "9" without unescaping it,
        // enough for plain values such as tokens; it gives "" when no answer to "9" is in the last
        // script and null when none was ever evaluated.
        return web().lastEvaluatedJavascript?.substringAfter("[\"9\"](\"", "")?.substringBefore("\");delete")
    }

    @Test
    fun sharedTokenAndThemeReachThePage() {
        // shareToken alone sets the token the page reads.
        flutter("shareToken", "tok-1")
        assertEquals("tok-1", page("getToken"))
        // shareCommonParams replaces the token and also sets the theme and CommonConfig.userCode
        // in one call.
        flutter("shareCommonParams", mapOf("token" to "tok-2", "theme" to "dark", "userCode" to "u1"))
        assertEquals("tok-2", page("getToken"))
        assertEquals("dark", page("getTheme"))
        assertEquals("u1", CommonConfig.userCode)
    }

    @Test
    fun startInitRecordsMapPrivacyConsent() {
        // Both flags are cleared first, so the assertion below shows startInit setting them rather
        // than an earlier test.
        AMapLocationClient.privacyAgreed = false
        AMapLocationClient.privacyShown = false
        // startInit must reply to Flutter and set all three privacy flags of the map location
        // client.
        assertTrue(flutter("startInit", null).hasReplied())
        assertTrue(AMapLocationClient.privacyAgreed && AMapLocationClient.privacyContained && AMapLocationClient.privacyShown)
    }

    @Test
    fun showWyWareWebShowsTheOverlayAndEvaluateJavascriptRunsInIt() {
        // Shows the overlay and loads the given URL into its WebView.
        flutter("showWyWareWeb", "http://127.0.0.1:9/page")
        assertEquals(View.VISIBLE, overlay().visibility)
        assertEquals("http://127.0.0.1:9/page", web().lastLoadedUrl)
        flutter("evaluateJavascript", "window.x = 1")
        // The script runs only after a looper drain, so evaluateJavascript posts it rather than
        // running it at once.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("window.x = 1", web().lastEvaluatedJavascript)

        overlay().visibility = View.GONE
        // An empty URL shows the overlay again without loading anything: the last loaded URL is
        // still the first page.
        flutter("showWyWareWeb", "")
        assertEquals(View.VISIBLE, overlay().visibility)
        assertEquals("http://127.0.0.1:9/page", web().lastLoadedUrl)
    }

    @Test
    fun pushBindStartsAndStopsThePushService() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The server address and app code given here are used when a user binds.
        flutter("SjbPushConfig", mapOf("pushTcpServer" to "127.0.0.1:5555", "appCode" to "APP"))
        flutter("SjbPushBindUser", mapOf("state" to "LoginIn", "userCode" to "u7"))
        val started = app.nextStartedService
        assertEquals("cc.zuv.android.pusher.service.PusherService", started.component!!.className)
        // The service's userId joins the app code, the user code and the device id with '$'; the
        // backslash in the expected string only stops Kotlin from treating '$' as a template.
        assertEquals("APP\$u7\$" + DeviceInfoUtil.getDeviceId(activity), started.getStringExtra("userId"))
        assertEquals("127.0.0.1:5555", started.getStringExtra("tcpConfig"))
        // LoginOut for the same user stops the same service.
        flutter("SjbPushBindUser", mapOf("state" to "LoginOut", "userCode" to "u7"))
        assertEquals("cc.zuv.android.pusher.service.PusherService", app.nextStoppedService.component!!.className)
    }

    @Test
    fun pageFileInputAnswersThePageOnceForAFileAPhotoOrCancel() {
        // Each answer the page's file callback receives, in order; null means the page was
        // answered with nothing.
        val answers = mutableListOf<List<Uri>?>()
        // Opens the page's file input, plays the system's answer to the permission request (grant
        // 0 for granted, -1 for denied), and returns the chooser the activity then started for
        // result, or null when it started none.
        fun chooseAndGrant(grant: Int, types: Array<String> = arrayOf("image/*")): Intent? {
            val params = object : WebChromeClient.FileChooserParams() {
                override fun getMode() = MODE_OPEN
                override fun getAcceptTypes() = types
                override fun isCaptureEnabled() = false
                override fun getTitle() = null
                override fun getFilenameHint() = null
                override fun createIntent() = Intent()
            }
            val sys = overlay().webView!!.view as android.webkit.WebView
            // onShowFileChooser must return true, taking charge of answering the callback.
            assertTrue(web().webChromeClient.onShowFileChooser(sys, ValueCallback { answers.add(it?.toList()) }, params))
            // Camera and both storage permissions are requested together, in this order.
            assertEquals(listOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"),
                shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
            // The system's answer, as the permission screen returns it.
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 200, Activity.RESULT_OK,
                Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf("android.permission.CAMERA"))
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(grant)))
            // The permission result comes back under request code 200, and only the camera
            // permission is reported in it.
            return shadowOf(activity).nextStartedActivityForResult?.intent?.takeIf { it.action == Intent.ACTION_CHOOSER }
        }

        // A picked file answers once; a late second result reaches nothing.
        var chooser = chooseAndGrant(0)!!
        // The chooser wraps a GET_CONTENT picker.
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.parse("content://docs/1")))
        // This second result must reach no callback, because the first one already answered the
        // page.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.parse("content://docs/2")))
        assertEquals(listOf(listOf(Uri.parse("content://docs/1"))), answers)

        // The camera writes its photo to the output it was given; the page gets that file.
        chooser = chooseAndGrant(0)!!
        val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The photo goes to a FileProvider URI under the app's provider authority.
        assertEquals("com.example.wy_cloud_work.fileProvider", output.authority)
        // Writes three bytes where the provider URI points, a file named by its last path segment
        // directly in the external files directory, playing the camera's part.
        File(activity.getExternalFilesDir(null), output.lastPathSegment!!).writeBytes(byteArrayOf(1, 2, 3))
        // The camera returns no data; the page must still get the file behind the output URI.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null)
        val photo = answers[1]!!.single()
        assertEquals("file", photo.scheme)
        assertEquals(3L, File(photo.path!!).length())

        // Cancelled: the page is answered with nothing.
        chooser = chooseAndGrant(0)!!
        // A cancelled chooser answers the page with null.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null)
        assertEquals(3, answers.size)
        assertNull(answers[2])

        // Denied: a toast, no chooser, and the page is answered with nothing.
        assertNull(chooseAndGrant(-1))
        // A denied permission shows a toast, starts no chooser, and answers the page with null.
        assertEquals("权限申请失败！", ShadowToast.getTextOfLatestToast())
        assertEquals(4, answers.size)
        assertNull(answers[3])

        // An extension the MIME map doesn't know: the picker opens, without the camera.
        assertEquals(0, chooseAndGrant(0, arrayOf(".zzz"))!!.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.size)
    }

    @Test
    fun backKeyGoesBackThenClosesTheOverlayThenLeaves() {
        flutter("showWyWareWeb", "http://127.0.0.1:9/a")
        web().pushEntryToHistory("http://127.0.0.1:9/a")
        web().pushEntryToHistory("http://127.0.0.1:9/b")
        // First back press: the WebView has history, so it goes back once and the overlay stays.
        activity.onBackPressed()
        assertEquals(1, web().goBackInvocations)
        assertEquals(View.VISIBLE, overlay().visibility)
        // Second press: no history left, so the overlay is hidden and the activity keeps running.
        activity.onBackPressed()
        assertEquals(View.GONE, overlay().visibility)
        assertFalse(activity.isFinishing)
        // Third press, with the overlay hidden, finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
