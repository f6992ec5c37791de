/*
 * Starts each app's Flutter MainActivity under Robolectric and checks the same start-up contract
 * for all five. The engine must have the push and file-preview plugins registered, the content
 * view must hold a hidden overlay as its second child, and a Flutter call on the wy_file_preview
 * channel must be answered with the platform version. A separate test checks that the application
 * has set the analytics key and channel once it exists.
 */
package com.example

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.example.mpush_flutter.MpushFlutterPlugin
import com.example.wy_file_preview.WyFilePreviewPlugin
import com.umeng.commonsdk.UMConfigure
import io.flutter.embedding.android.FlutterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Runs the activity through setup (create, start, resume), then drains the main looper so work
     * posted during start-up has run before anything is asserted; returns the activity so a caller
     * can go on using it.
     */
    private fun <T : FlutterActivity> start(type: Class<T>): T {
        val activity = Robolectric.buildActivity(type).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val plugins = activity.flutterEngine.plugins
        assertNotNull(plugins.get(MpushFlutterPlugin::class.java))
        assertNotNull(plugins.get(WyFilePreviewPlugin::class.java))
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // Child 0 of the content view is the Flutter view and child 1 the overlay; the printed
        // summary relies on the same order.
        val overlay = content.getChildAt(1)
        assertEquals(View.GONE, overlay.visibility)
        // The reply is read as soon as invokeMethod returns, with no looper drain in between.
        val reply = activity.flutterEngine.dartExecutor.invokeMethod("wy_file_preview", "getPlatformVersion", null)
        assertEquals("Android 15", reply.result)
        println("${type.name} resumed: Flutter view ${content.getChildAt(0).javaClass.simpleName}, " +
            "hidden overlay ${overlay.javaClass.simpleName}, Flutter asked the platform version: ${reply.result}")
        return activity
    }

    @Test
    fun applicationPreInitialisesAnalyticsWithTheKeyOfItsId() {
        // Robolectric creates the application before the test body runs, so the key and channel
        // must already be set when this returns.
        RuntimeEnvironment.getApplication()
        assertEquals("YOUR_UMENG_APP_KEY_YQX", UMConfigure.getAppKey())
        assertEquals("yqx", UMConfigure.getChannel())
    }

    @Test
    fun wholeWyCloudStarts() {
        start(com.example.whole_wy_cloud.MainActivity::class.java)
    }

    @Test
    fun wmsStarts() {
        start(com.example.wms.MainActivity::class.java)
    }

    @Test
    fun copperbossStarts() {
        start(com.example.flutter_copperboss.MainActivity::class.java)
    }

    @Test
    fun mlscompanyStarts() {
        start(com.example.flutter_mlscompany.MainActivity::class.java)
    }

    @Test
    fun dispatcherStarts() {
        start(com.example.sjb_dispatcher.MainActivity::class.java)
    }
}
