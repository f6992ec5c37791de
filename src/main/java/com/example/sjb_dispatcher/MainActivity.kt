/*
 * Hosts the Flutter UI and a full-screen web view overlay, and relays calls and events between
 * them and the push service. Flutter calls arrive on two method channels and set push settings,
 * start or stop the push service, or show the overlay. Native events go back to Flutter as maps on
 * one event sink, which exists only after Flutter starts listening. Bus events posted elsewhere
 * reach the @Subscribe handlers, which hide the overlay or forward data to Flutter. SjbPushConfig
 * must be handled before SjbPushBindUser, because binding reads the host, app code and request
 * settings that SjbPushConfig stores.
 */
package com.example.sjb_dispatcher

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import cc.zuv.android.pusher.IPusher
import cc.zuv.android.pusher.service.PusherService
import com.amap.api.location.AMapLocationClient
import com.example.sjb_dispatcher.bean.WyWebJsMessage
import com.example.sjb_dispatcher.constant.FlutterMethod
import com.example.sjb_dispatcher.request.CheckMsgRequest
import com.example.sjb_dispatcher.request.constant.RequestConstant
import com.example.util.DimenTool
import com.example.sjb_dispatcher.util.FileUtil
import com.example.sjb_dispatcher.util.PreViewUtil
import com.google.gson.Gson
import com.previewlibrary.ZoomMediaLoader
import com.squareup.BusProvider
import com.squareup.otto.Subscribe
import com.tencent.smtt.sdk.WebChromeClient
import com.telrazo.sijibao.bean.Message
import com.telrazo.sijibao.util.DeviceInfoUtil
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

class MainActivity : FlutterActivity() {
    /**
     * Stays null until Flutter listens on the event channel, and every send uses ?., so events
     * raised before that are silently dropped.
     */
    var sink: EventChannel.EventSink? = null

    /**
     * Overlay view kept for the activity's lifetime; it is hidden rather than removed, so its
     * state survives between showings.
     */
    private var webView: TmsWebActivity? = null

    private var methodChannel: MethodChannel? = null
    private var pushMethodChannel: MethodChannel? = null
    private var eventChannel: EventChannel? = null
    private var method: String? = null

    private var channelResult: MethodChannel.Result? = null
    /**
     * Arguments of the latest call on either channel; it is replaced only when the new arguments
     * are a Map, so a call without a map still sees the previous call's values.
     */
    private var params: Map<Any, Any>? = null
    override fun onCreate(savedInstanceState: Bundle?) {   //初始化配置
        super.onCreate(savedInstanceState)
        ZoomMediaLoader.getInstance().init(PreViewUtil())
        // Registration lets the @Subscribe methods below receive bus events; onDestroy
        // unregisters.
        BusProvider.getInstance().register(this)
        window.statusBarColor = Color.TRANSPARENT
        webView = TmsWebActivity(this).apply { visibility = View.GONE }
        val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The top margin equals the status bar height, so the overlay starts below the transparent
        // status bar instead of under it.
        params.setMargins(0,DimenTool.getStatusBarHeight(activity), 0, 0)
        addContentView(webView,params)
    }



    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        //flutter to native channel
        methodChannel = MethodChannel(flutterEngine.dartExecutor, channel)
        pushMethodChannel = MethodChannel(flutterEngine.dartExecutor, pushChannel)
        //java to flutter channel
        eventChannel = EventChannel(flutterEngine.dartExecutor, toFlutter)
        eventChannel!!.setStreamHandler(object  : EventChannel.StreamHandler{
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                // Only the sink is captured; onCancel leaves it set, so later sends still go
                // through the old sink.
                sink = events
            }

            override fun onCancel(arguments: Any?) {
            }

        })
        pushMethodChannel?.setMethodCallHandler { call, result ->
            channelResult = result
            if (call.arguments is Map<*, *>) {
                params = call.arguments as Map<Any, Any>?
            }
            method = call.method
            // This channel reads loginState at the top level of the arguments, and only "LoginOut"
            // has an effect (stopping the push service); any other value is ignored.
            if (method == "WyPushBindUser") {
                if (params != null) {
                    val loginState = params!!["loginState"] as String
                    if (loginState == "LoginOut") {
                        stopService(Intent(IPusher.ACTION_SERVICE_MESSAGE, null, this, PusherService::class.java))
                    }
                }
                result.success(null)
            } else {
                result.notImplemented()
            }
        }
        methodChannel?.setMethodCallHandler(MethodChannel.MethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
            channelResult = result
            if (call.arguments is Map<*, *>) {
                params = call.arguments as Map<Any, Any>?
            }
            val method = call.method
            this@MainActivity.method = method
            if (method == FlutterMethod.shareToken) {
                // Kept in the companion object so the value outlives this activity instance; a
                // null value becomes "".
                token = params!!["params"] as String? ?: ""
            }else if(method == FlutterMethod.startInit){
                // Records privacy consent for the location client; that library requires this
                // before it is used.
                AMapLocationClient.updatePrivacyAgree(this, true)
                AMapLocationClient.updatePrivacyShow(this, true, true)
            } else if (method == FlutterMethod.initPushConfig) {
                // A missing key throws at its !!; the values stored here are read later by
                // SjbPushBindUser and by the message check request.
                val configParams = params!!["params"] as Map<String, String?>?
                if(configParams != null){
                    m_pushhost = configParams["pushTcpServer"]!!
                    appCode = configParams["appCode"]!!
                    RequestConstant.pushKey = configParams["pushKey"]!!
                    RequestConstant.msgCheckUrl = configParams["pushHttpServer"]!!
                }
            } else if (method == FlutterMethod.initPush) {
                if (params != null) {
                    //推送绑定
                    val loginState_params = params!!["params"] as Map<String, String>
                    // state is required and throws if absent; a missing session is stored as "" so
                    // no value from an earlier login remains.
                    val loginState = loginState_params["state"]!!
                    RequestConstant.userCode = loginState_params["userCode"] ?: ""
                    if(loginState_params["session"] != null){
                        RequestConstant.session = loginState_params["session"]!!
                    }else{
                        RequestConstant.session = ""
                    }

                    if (loginState.equals("LoginIn")) {
                        // Login first fetches pending messages over HTTP, with the device id as
                        // access token, then starts the long-lived push service.
                        val accessToken = DeviceInfoUtil.getDeviceId(this)
                        CheckMsgRequest(RequestConstant.msgCheckUrl).request(
                            loginState_params["userCode"] ?: "",
                            RequestConstant.pushKey, accessToken
                        ) {
                            val list = it.data?.list
                            if (!list.isNullOrEmpty()) {
                                //从最后一条开始逐条推送给 flutter
                                for (i in list.size - 1 downTo 0) {
                                    sink?.success(mapOf("method" to "mpush", "content" to (list[i]?.toMap()
                                            ?: HashMap<String, Any>())))
                                }
                            }
                        }
                        val intent = Intent(IPusher.ACTION_SERVICE_MESSAGE, null, this, PusherService::class.java)
                        // The parts are joined with "$"; app code "A", user "u1" and device "d"
                        // give "A$u1$d".
                        val userId = appCode + "$" + loginState_params["userCode"] + "$" +
                                DeviceInfoUtil.getDeviceId(this)
                        intent.putExtra("userId", userId)
                        intent.putExtra("tcpConfig", m_pushhost)
                        startService(intent)
                    } else if (loginState.equals("LoginOut")) {
                        stopService(Intent(IPusher.ACTION_SERVICE_MESSAGE, null, this, PusherService::class.java))
                    }
                }
            }else if(method == FlutterMethod.showWyWareWeb){
                // The overlay is shown even when the URL is empty, in which case it keeps whatever
                // it loaded before.
                if (params == null) return@MethodCallHandler result.success(null)
                val showUrlData: String? = params!!["params"] as String?
                webView?.visibility = View.VISIBLE
                if(!TextUtils.isEmpty(showUrlData)){
                    webView?.setData(showUrlData ?:"")
                }
            } else {
                result.notImplemented()
                return@MethodCallHandler
            }
            result.success(null)
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == filePreViewRequestCode){
            // Only the first result decides, which is CAMERA, the first permission requested; the
            // storage results are not checked.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                this@MainActivity.chooseFile(fileChooserParams)
            }else{
                Toast.makeText(this,"权限申请失败！",Toast.LENGTH_SHORT).show()
                webView?.setImageData(null)
            }
        }
    }

    /** 隐藏wy webView  */
    @Subscribe
    fun hideEvent(event: HideEvent) {
        if(webView != null){
            webView!!.visibility = View.GONE
            // Clearing history means the next showing starts without an old back stack.
            webView!!.clearHistory()
        }
    }

    /**退出登录事件 */
    @Subscribe
    fun logoutEvent(event: LogoutEvent) {
        if(webView != null){
            webView!!.visibility = View.GONE
            webView!!.clearHistory()
        }
        // Unlike hideEvent, this also tells Flutter, so it can end its own session.
        sink?.success(mapOf("method" to "logout"))
    }

    /**跳转页面事件 */
    @Subscribe
    fun gotoPage(event: GoToPageEvent) {
        webView?.visibility = View.GONE
        // The event's data is forwarded unchanged under the goToAppPage method name after the
        // overlay is hidden.
        val map = mapOf("method" to WyWebJsMessage.goToAppPage, "content" to event.data)
        sink?.success(map)
    }

    /**H5选择文件事件 */
    @Subscribe
    fun chooseFileEvent(event: ChooseFileEvent) {
        // Stored in a field because the permission answer comes back asynchronously in
        // onRequestPermissionsResult, which needs these parameters.
        fileChooserParams = event.fileChooserParams
        // Runtime permissions only exist from M onward; older devices open the picker directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //先检查是否有摄像头权限
            requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),filePreViewRequestCode);

        }else{
            Log.e("MainAct", "onShowFileChooser 我进来了")
            chooseFile( fileChooserParams)
        }

    }

    private fun chooseFile(fileChooserParams: WebChromeClient.FileChooserParams?) {
        val intentArray = fileChooserParams?.acceptTypes ?: arrayOf()
        // The path is kept so onActivityResult can fall back to a camera capture when the result
        // intent carries no data.
        imagePath = FileUtil.getFilePath(0, this)
        startActivityForResult(FileUtil().startPhotoPickerIntent(intentArray,this,imagePath), chooseFileRequestCode)
    }

    var fileChooserParams: WebChromeClient.FileChooserParams? = null

    private  var imagePath: String? = null

    override fun onBackPressed() {
        if (webView != null && webView!!.visibility == View.VISIBLE) {
            // While the overlay is visible, Back moves through its history; at the first page it
            // hides and clears the overlay. The activity handles Back only when the overlay is
            // hidden.
            if (webView!!.canGoBack()) {
                webView!!.goBack()
            } else {
                webView!!.visibility = View.GONE
                webView!!.clearHistory()
            }
        } else {
            super.onBackPressed()
        }
    }

    private var filePreViewRequestCode = 200
    private var chooseFileRequestCode = 300
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == chooseFileRequestCode) {
            Log.e("mainAct", "data:" + Gson().toJson(data) + "---resultCode:" + resultCode)
            // setImageData is called exactly once per picker result: with the picked Uri, else
            // with a non-empty camera file, else with null.
            if (data?.data != null && resultCode == RESULT_OK) {
                webView?.setImageData(data.data)
            } else {
                if (!TextUtils.isEmpty(imagePath)) {
                    val cameraFile = File(imagePath!!)
                    //拍照文件存在且不为空
                    if (cameraFile.exists() && cameraFile.length() > 0) {
                        webView?.setImageData(Uri.fromFile(cameraFile))
                        // Reset only after the capture is used, so a failed attempt leaves the
                        // path available for the next result.
                        imagePath = ""
                    } else {
                        webView?.setImageData(null)
                    }
                } else {
                    webView?.setImageData(null)
                }
            }
        }
    }

    /**MPUSH接收事件 */
    @Subscribe
    fun msgEvent(message: Message?) {
        if(message != null){
            // hold_time keeps the raw time, while create_time falls back to the current time when
            // time is 0; sound and sub_title_ios are always empty.
            val map = mapOf(
                "sub_title_android" to message.notifyContent,
                "type" to message.type,
                "to_app_code" to message.toCode,
                "hold_time" to message.time,
                "sound" to "",
                "create_time" to
                if( message.time != 0L) message.time else System.currentTimeMillis(),
                "title" to message.notifyTitle,
                "sub_title_ios" to "",
                "data" to message.content,
                "mid" to message.seq)
            sink?.success(mapOf("method" to "mpush", "content" to map))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from unregistering is printed and ignored, so it cannot interrupt
        // destruction.
        webView?.onDestroy()
        try {
            BusProvider.getInstance().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The channel names must match those used on the Dart side; the push values are shared by all
     * instances, so a new activity still has the last configuration.
     */
    companion object {
        const val channel = "native"
        const val pushChannel = "mpush_flutter"
        var toFlutter = "flutter"
        var m_pushhost = ""
        var appCode = ""
        var token = ""
    }
}
