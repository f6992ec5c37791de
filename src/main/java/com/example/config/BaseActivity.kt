/*
 * Hosts the Flutter UI of the whole_wy_cloud, wms, flutter_copperboss and flutter_mlscompany apps
 * and a hidden web overlay (WyWebActivity). Flutter calls arrive on the "native" channel; native
 * events go back as maps on the "flutter" event sink. Page events come through jsEvent, pushes
 * through the bus. Subclasses add their own methods in addMethod.
 */
package com.example.config

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import cc.zuv.android.pusher.IPusher
import cc.zuv.android.pusher.service.PusherService
import com.amap.api.location.AMapLocationClient
import com.example.WyWebActivity
import com.example.WyWebInterface
import com.example.sjb_dispatcher.ChooseFileEvent
import com.example.sjb_dispatcher.GoToPageEvent
import com.example.sjb_dispatcher.HideEvent
import com.example.sjb_dispatcher.LogoutEvent
import com.example.sjb_dispatcher.bean.WyWebJsMessage
import com.example.util.DimenTool
import com.example.util.FileUtil
import com.example.util.FlutterMethod
import com.example.util.PreViewUtil
import com.previewlibrary.ZoomMediaLoader
import com.squareup.BusProvider
import com.squareup.otto.Subscribe
import com.tencent.smtt.sdk.WebChromeClient
import com.telrazo.sijibao.bean.Message
import com.telrazo.sijibao.util.DeviceInfoUtil
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.io.File

/**
 * Otto pushes, Flutter channel calls and overlay page events all meet here; the activity passes
 * itself as the overlay's WyWebInterface, so page events come back into jsEvent.
 */
open class BaseActivity : FlutterActivity(), WyWebInterface {
    /** Null until Flutter listens on the event channel; sends before that are dropped. */
    var sink: EventChannel.EventSink? = null

    /**
     * Created hidden in onCreate and added over the Flutter view; later only shown or hidden, and
     * released in onDestroy.
     */
    private var webView: WyWebActivity? = null
    private var methodChannel: MethodChannel? = null
    private var eventChannel: EventChannel? = null

    /** Result and map arguments of the latest call, for addMethod of subclasses. A call is answered once. */
    var channelResult: MethodChannel.Result? = null
    var channelArguments: Map<Any, Any>? = null

    /**
     * Kept from the latest ChooseFileEvent across the permission request, so
     * onRequestPermissionsResult can open the picker with it.
     */
    var fileChooserParams: WebChromeClient.FileChooserParams? = null
    /**
     * Path FileUtil picks for a camera capture; onActivityResult reads it when the picker returns
     * no URI, and clears it after handing the file over.
     */
    private var imagePath: String? = null
    /**
     * The permission request and the picker activity use different codes so each result callback
     * can tell its own request.
     */
    private val filePreViewRequestCode = 200
    private val chooseFileRequestCode = 300

    /** Otto finds subscribers on the registered object's own class only, so pushes come here. */
    private val busListener = object {
        @Subscribe
        fun msgEvent(message: Message?) {
            if (message != null) {
                // create_time falls back to the current time when the message has none, e.g. time
                // 0 gives System.currentTimeMillis() and time 11 gives 11; sound and sub_title_ios
                // are always sent empty.
                val map: Any = mapOf(
                    "sub_title_android" to message.notifyContent,
                    "type" to message.type,
                    "to_app_code" to message.toCode,
                    "hold_time" to message.time,
                    "sound" to "",
                    "create_time" to if (message.time != 0L) message.time else System.currentTimeMillis(),
                    "title" to message.notifyTitle,
                    "sub_title_ios" to "",
                    "data" to message.content,
                    "mid" to message.seq)
                // Wrapped with method mpush; dropped while sink is still null.
                sink?.success(mapOf("method" to "mpush", "content" to map))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets PreViewUtil as the image loader of the zoom preview library.
        ZoomMediaLoader.getInstance().init(PreViewUtil())
        // Unregistered again in onDestroy, so the bus stops delivering to this activity once it is
        // destroyed.
        BusProvider.getInstance().register(busListener)
        // With a transparent status bar the Flutter UI draws beneath it; the overlay gets a top
        // margin instead.
        window.statusBarColor = Color.TRANSPARENT
        webView = WyWebActivity(this, this).apply { visibility = View.GONE }
        val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The status bar height keeps the overlay's page clear of the transparent status bar; it
        // is 0 when the system has no such dimension.
        params.setMargins(0, DimenTool.getStatusBarHeight(activity), 0, 0)
        addContentView(webView, params)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Calls arrive on native and events leave on flutter, both names from the companion
        // object.
        methodChannel = MethodChannel(flutterEngine.dartExecutor, channel)
        eventChannel = EventChannel(flutterEngine.dartExecutor, toFlutter)
        eventChannel!!.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                // Every sink?.success in this class uses this stored sink; onCancel leaves it set.
                sink = events
            }

            override fun onCancel(arguments: Any?) {
            }
        })
        methodChannel?.setMethodCallHandler { call, result ->
            var replied = false
            // Each call gets a fresh wrapper that records whether any of the three answers was
            // given, and subclasses answer through channelResult.
            channelResult = object : MethodChannel.Result {
                override fun success(value: Any?) { replied = true; result.success(value) }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    replied = true; result.error(errorCode, errorMessage, errorDetails)
                }
                override fun notImplemented() { replied = true; result.notImplemented() }
            }
            // Only map arguments are stored; the branches of addMethod read their value under the
            // params key.
            if (call.arguments is Map<*, *>) {
                channelArguments = call.arguments as Map<Any, Any>?
            }
            addMethod(call.method)
            // A call that addMethod leaves unanswered is answered with null, so Flutter's call completes.
            if (!replied) result.success(null)
        }
    }

    /** Handles the calls shared by all apps; subclasses call super, then add their own names. */
    open fun addMethod(method: String?) {
        // Arguments of the current call; each branch reads its value under params and returns
        // early when that is absent.
        val params = channelArguments
        when (method) {
            FlutterMethod.shareToken -> {
                // A missing token is stored as an empty string rather than null.
                CommonConfig.token = params?.get("params") as String? ?: ""
            }
            FlutterMethod.shareCommonParams -> {
                // When params is present, all three fields are overwritten, each with null if its
                // key is missing.
                val common = params?.get("params") as Map<String, Any?>? ?: return
                CommonConfig.token = common["token"] as String?
                CommonConfig.theme = common["theme"] as String?
                CommonConfig.userCode = common["userCode"] as String?
            }
            FlutterMethod.startInit -> {
                // Privacy consent is recorded with the AMap location SDK at Flutter's request.
                AMapLocationClient.updatePrivacyAgree(this, true)
                AMapLocationClient.updatePrivacyShow(this, true, true)
            }
            FlutterMethod.showWyWareWeb -> {
                // The overlay is shown even for an empty URL; only a non-empty URL is loaded into
                // it.
                if (params == null) return
                val showUrlData = params["params"] as String?
                webView?.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(showUrlData)) {
                    webView?.setData(showUrlData!!)
                }
            }
            FlutterMethod.evaluateJavascript -> {
                // Runs the script in the overlay's current page.
                val js = params?.get("params") as String? ?: return
                webView?.evaluateJavascript(js)
            }
            FlutterMethod.initPushConfig -> {
                // Stores the server address and app code in the companion object, where initPush
                // reads them, so initPushConfig has to come first.
                val config = params?.get("params") as Map<String, String?>? ?: return
                m_pushhost = config["pushTcpServer"] ?: ""
                appCode = config["appCode"] ?: ""
            }
            FlutterMethod.initPush -> {
                val bind = params?.get("params") as Map<String, String?>? ?: return
                // One intent serves both branches; stopService matches it by its component.
                val intent = Intent(IPusher.ACTION_SERVICE_MESSAGE, null, this, PusherService::class.java)
                if (bind["state"] == "LoginIn") {
                    // E.g. app code APP, user u1 and device dev1 give APP$u1$dev1, the form the
                    // push tests bind with.
                    intent.putExtra("userId", appCode + "$" + bind["userCode"] + "$" + DeviceInfoUtil.getDeviceId(this))
                    intent.putExtra("tcpConfig", m_pushhost)
                    startService(intent)
                } else if (bind["state"] == "LoginOut") {
                    stopService(intent)
                }
            }
        }
    }

    override fun jsEvent(event: Event) {
        // Each page event either hides the overlay, forwards something to Flutter or starts file
        // choosing.
        when (event) {
            is HideEvent -> hideWeb()
            is LogoutEvent -> {
                hideWeb()
                // Flutter is told to log out after the overlay is hidden and its history cleared.
                sink?.success(mapOf("method" to "logout"))
            }
            is GoToPageEvent -> {
                webView?.visibility = View.GONE
                // Hidden without clearing history, then Flutter gets the page target as content.
                sink?.success(mapOf("method" to WyWebJsMessage.goToAppPage, "content" to event.data))
            }
            is OtherEvent -> sink?.success(mapOf("method" to event.data["type"], "content" to event.data))
            is ChooseFileEvent -> {
                fileChooserParams = event.fileChooserParams
                // From API 23 permissions are asked first and the picker opens from
                // onRequestPermissionsResult; older versions open it at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), filePreViewRequestCode)
                } else {
                    chooseFile(fileChooserParams)
                }
            }
        }
    }

    /**
     * Clearing history as well means the next showing starts with an empty back stack.
     */
    private fun hideWeb() {
        webView?.visibility = View.GONE
        webView?.clearHistory()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == filePreViewRequestCode) {
            // Only the first requested permission, CAMERA, is checked.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooseFile(fileChooserParams)
            } else {
                Toast.makeText(this, "权限申请失败！", Toast.LENGTH_SHORT).show()
                // The overlay is handed null, meaning no file was chosen.
                webView?.setImageData(null)
            }
        }
    }

    private fun chooseFile(fileChooserParams: WebChromeClient.FileChooserParams?) {
        // Without params the accept list is empty and capture is off.
        val acceptTypes = fileChooserParams?.acceptTypes ?: arrayOf()
        // The capture path is fixed before the picker starts so onActivityResult can find the
        // photo.
        imagePath = FileUtil.getFilePath(0, this)
        startActivityForResult(FileUtil().startPhotoPickerIntent(acceptTypes, this, imagePath,
            fileChooserParams?.isCaptureEnabled ?: false), chooseFileRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other requests are left to the superclass.
        if (requestCode != chooseFileRequestCode) return
        val picked = data?.data
        // A returned URI takes precedence over the camera file.
        if (picked != null && resultCode == RESULT_OK) {
            webView?.setImageData(arrayOf(picked))
            return
        }
        // The camera file counts only when it exists and is non-empty; a zero-length file gives
        // null.
        val cameraFile = if (TextUtils.isEmpty(imagePath)) null else File(imagePath!!)
        if (cameraFile != null && cameraFile.exists() && cameraFile.length() > 0) {
            webView?.setImageData(arrayOf(Uri.fromFile(cameraFile)))
            // Cleared so the same photo is not handed over again.
            imagePath = ""
        } else {
            webView?.setImageData(null)
        }
    }

    override fun onBackPressed() {
        val web = webView
        // Back first walks the overlay's history, then hides it; the activity handles back only
        // while the overlay is hidden.
        if (web != null && web.visibility == View.VISIBLE) {
            if (web.canGoBack()) web.goBack() else hideWeb()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.onDestroy()
        // Otto throws when unregistering an object it does not hold; that case is only logged.
        try {
            BusProvider.getInstance().unregister(busListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val channel = "native"
        /**
         * Mutable and shared by every instance; m_pushhost and appCode are set by initPushConfig
         * and read by initPush.
         */
        var toFlutter = "flutter"
        var m_pushhost = ""
        var appCode = ""
    }
}
