/*
 * Flutter plugin on the "wy_file_preview" channel that opens local files in the X5 (TBS) file
 * reader. On engine attach it registers itself as the channel handler and, only the first time a
 * context is stored, configures and preloads the X5 kernel, logging the download, install and init
 * events. The activity from onAttachedToActivity is kept because openFileReader needs one, so
 * filePreview calls that arrive before an activity is attached do nothing. Detaching from the
 * engine only unhooks the handler.
 */
package com.example.wy_file_preview

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.util.HashMap

/** WyFilePreviewPlugin */
class WyFilePreviewPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel

  /**
   * Set when an activity attaches or reattaches, cleared when it detaches, and read by
   * filePreview; it stays null while no activity is attached.
   */
  private var activity: Activity? = null

  /**
   * Also acts as a one-time flag, because X5 setup runs only while this is null, so a second
   * engine attach on the same instance skips it.
   */
  private var mContext: Context? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "wy_file_preview")
    channel.setMethodCallHandler(this)
    if (mContext == null) {
      mContext = flutterPluginBinding.applicationContext
      val map = HashMap<String, Any>()
      map["use_speedy_classloader"] = true
      map["use_dexloader_service"] = true
      // The settings are passed before initX5Environment below, which starts loading the kernel.
      QbSdk.initTbsSettings(map)
      //声明：是否在无wifi情况使用X5内核在非wifi情况下,默认为不使用X5,如需使用，需要在主进程和:tools进程均加上本接口
      QbSdk.setDownloadWithoutWifi(true);
      //预加载X5，建议放在Application的OnCreate中，先进行TbsListener的设置，再调用预加载接口
      QbSdk.setTbsListener(object : TbsListener {
        override fun onDownloadFinish(i: Int) {
          Log.i("WyFilePreviewPlugin", "onDownloadFinished: $i")
        }

        override fun onInstallFinish(i: Int) {
          Log.i("WyFilePreviewPlugin", "onInstallFinished: $i")
        }

        override fun onDownloadProgress(i: Int) {
          Log.i("WyFilePreviewPlugin", "Core Downloading: $i")
        }
      })
      // Both callbacks only log, so nothing waits for the kernel to be ready before filePreview
      // may run.
      QbSdk.initX5Environment(mContext, object : QbSdk.PreInitCallback {
        override fun onCoreInitFinished() {
          Log.e("WyFilePreviewPlugin", "onCoreInitFinished")
        }
        override fun onViewInitFinished(b: Boolean) {
          Log.e("WyFilePreviewPlugin", "onViewInitFinished------$b")
        }
      })
    }
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else if (call.method == "filePreview") {
      // The argument must be a String or null, and any other type throws on this cast; a null or
      // empty path leads to no action.
      val filePath = (call.arguments as String?) ?: ""
      if (!TextUtils.isEmpty(filePath)) {
        val activity = activity
        if (activity != null) {
          // Passes null for extra reader settings; the callback receives reader events and ignores
          // them.
          QbSdk.openFileReader(activity, filePath, null) {
          }
        }
      }
      result.success(null)
    } else {
      // Any other method name is reported back to Flutter as not implemented.
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // The channel stops delivering calls to this instance, while mContext stays set, so a later
    // attach will not repeat the X5 setup.
    channel.setMethodCallHandler(null)
  }

  override fun onDetachedFromActivity() {
    activity = null
  }

  override fun onDetachedFromActivityForConfigChanges() {
    activity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
  }
}
