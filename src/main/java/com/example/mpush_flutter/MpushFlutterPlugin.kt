/*
 * Connects a Flutter app to a push service. Dart calls on the mpush_flutter method channel store
 * the app code and TCP server, then start or stop PusherService depending on login state. Otto bus
 * events for Message and KickUserEvent are turned into maps and sent to Dart through the
 * mpush_to_flutter event channel. onAttachedToEngine sets up both channels and registers on the
 * bus, and onDetachedFromEngine clears them again. Settings live in companion fields, so
 * WyPushConfig should run before WyPushBindUser for the start intent to carry them. Events only
 * reach Dart after onListen has stored a sink.
 */
package com.example.mpush_flutter

import android.content.Context
import android.content.Intent
import android.util.Log
import cc.zuv.android.pusher.IPusher
import cc.zuv.android.pusher.service.PusherService
import com.squareup.BusProvider
import com.squareup.otto.Subscribe
import com.telrazo.sijibao.bean.Message
import com.telrazo.sijibao.event.KickUserEvent
import com.telrazo.sijibao.util.DeviceInfoUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class MpushFlutterPlugin: FlutterPlugin, MethodCallHandler, EventChannel.StreamHandler {

  companion object {
    const val MPUSH_CHANNEL = "mpush_flutter"
    const val MPUSH_TO_FLUTTER_CHANNEL = "mpush_to_flutter"

    /**
     * onMethodCall matches incoming method names against these values; since they are vars,
     * reassigning one changes which Dart method name is accepted.
     */
    var pushConfig = "WyPushConfig"
    var pushBindUser = "WyPushBindUser"
    var getDeviceInfo = "WyDeviceId"


    /**
     * These sit in the companion, so every plugin instance shares them; they stay empty strings
     * until onMethodCall sets them.
     */
    var appCode = ""
    var userCode = ""
    var deviceCode = ""
    var tcpConfig = ""
  }

  var methodChannel : MethodChannel? = null
  /**
   * Stays null until Dart starts listening; until then both msgEvent handlers skip sending.
   */
  var mEventSink: EventChannel.EventSink? = null
  var eventChannel : EventChannel? = null

  private var mContext: Context? = null


  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // Because of this guard, a second attach on the same instance creates no channels and does not
    // register on the bus again.
    if (mContext == null) {
      mContext = flutterPluginBinding.applicationContext
      methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, MPUSH_CHANNEL)
      methodChannel!!.setMethodCallHandler(this)

      eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, MPUSH_TO_FLUTTER_CHANNEL)
      eventChannel!!.setStreamHandler(this)

      try {
        // Registering lets Otto deliver to the @Subscribe methods below; a failure is only
        // printed, so attachment still completes.
        BusProvider.getInstance().register(this)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    // Arguments that are not a map become null, so the branches below skip their work but still
    // answer success.
    val arguments = call.arguments as? Map<String, Any?>
    when (call.method) {
      pushConfig -> {
        arguments?.let {
          // A missing or null entry becomes ""; a value of another type fails the String? cast and
          // throws.
          appCode = it["appCode"] as String? ?: ""
          tcpConfig = it["pushTcpServer"] as String? ?: ""
        }
        result.success(null)
      }
      pushBindUser -> {
        arguments?.let {
          userCode = it["userCode"] as String? ?: ""
          // 获取deviceId
          mContext?.let {
            // Inside this let, it is the Context; after it closes, it is the argument map again.
            deviceCode = DeviceInfoUtil.getDeviceId(it)
          }
          // "LoginIn" 登录, "LoginOut" 登出
          val loginState = it["loginState"] as String? ?: ""

          if (mContext != null) {
            if (loginState == "LoginIn") {
              val intentMessage = Intent(IPusher.ACTION_SERVICE_MESSAGE, null, mContext, PusherService::class.java)
              // The three codes are joined with "$", e.g. appCode A, userCode u1 and deviceCode d9
              // give A$u1$d9.
              intentMessage.putExtra("userId", appCode + "$" + userCode + "$" + deviceCode)
              intentMessage.putExtra("tcpConfig", tcpConfig)
              mContext?.startService(intentMessage)
            } else if (loginState == "LoginOut"){
              val intentMessage = Intent(IPusher.ACTION_SERVICE_MESSAGE, null, mContext, PusherService::class.java)
              mContext?.stopService(intentMessage)
            }
          }
        }
        result.success(null)
      }
      getDeviceInfo -> {
        // Unlike the bind branch, this passes mContext to DeviceInfoUtil even when it is null.
        result.success(DeviceInfoUtil.getDeviceId(mContext))
      }
      else -> result.notImplemented()
    }
  }

  @Subscribe
  fun msgEvent(event: Message?) {
    Log.e("MpushFlutter", "收到eventBus通知")
    if (event != null) {
      mEventSink?.let { sink ->
        val content = HashMap<String, Any?>()
        content["sub_title_android"] = event.notifyContent
        content["type"] = event.type
        content["to_app_code"] = event.toCode
        content["hold_time"] = event.time
        content["sound"] = ""
        content["create_time"] = event.time
        content["title"] = event.notifyTitle
        content["sub_title_ios"] = ""
        content["data"] = event.content
        content["mid"] = event.seq

        val map = HashMap<String, Any?>()
        map["method"] = "mpush"
        map["content"] = content

        sink.success(map)
      }
    }
  }

  @Subscribe
  fun msgEvent(event: KickUserEvent?) {
    Log.e("MpushFlutter", "收到了踢出通知")
    if (event != null) {
      mEventSink?.let { sink ->
        val content = HashMap<String, Any?>()
        // method为通知方式， 不要进行更改
        content["method"] = "kickUser"

        sink.success(content)
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Clearing the handlers stops the channels from calling into this instance after detach.
    methodChannel?.setMethodCallHandler(null)
    eventChannel?.setStreamHandler(null)
    try {
      BusProvider.getInstance().unregister(this)
    } catch (e: java.lang.Exception) {
      e.printStackTrace()
    }
  }

  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    mEventSink = events
  }

  override fun onCancel(arguments: Any?) {
  }

}
