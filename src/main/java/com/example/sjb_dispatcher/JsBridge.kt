/*
 * Gives a Tencent X5 WebView page a JavaScript interface. The page calls _callHandler with a
 * handler name, a callback id and a JSON array, and the type of the first array element picks the
 * action. The state actions read, write or delete entries in SharedPreferences named after the
 * user code. Navigation, close and logout requests are posted as Otto events on the main thread,
 * and viewFile opens an image preview. Replies go through sendMessageToWeb, which calls the page's
 * one-shot callback under window.flutter_inappwebview[id] and then deletes it.
 */
package com.example.sjb_dispatcher

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import com.example.sjb_dispatcher.bean.WyWebJsMessage
import com.example.sjb_dispatcher.request.constant.RequestConstant
import com.example.sjb_dispatcher.util.ImageUtil
import com.google.gson.Gson
import com.previewlibrary.GPreviewBuilder
import com.squareup.BusProvider
import com.tencent.smtt.sdk.WebView

class JsBridge(activity: TmsWebActivity, webView: WebView) {

    /**
     * Both references come from the constructor; every use goes through a null check, so setting
     * them to null turns the bridge into a no-op.
     */
    var activity: TmsWebActivity? = activity
    var webView: WebView? = webView

    var getDataFromFlutter: Unit? = null

    /**
     * Sends content to the page as the only argument of its callback. The callback is deleted
     * after one call, so each id gets at most one answer; if no callback exists, the script only
     * logs false.
     */
    fun sendMessageToWeb(_callHandlerID: String, content: String) {
        // escaped so the content stays inside the single-quoted JS string
        val escapedContent = escapeJsString(content)
        // the handler id is passed as a quoted property key, which resolves to the same property as before
        val handlerKey = "'" + escapeJsString(_callHandlerID) + "'"
        // The script is posted to the main looper because JavascriptInterface methods run off the
        // UI thread, while evaluateJavascript has to be called on it.
        Handler(Looper.getMainLooper()).post {
            webView?.evaluateJavascript(
                    "console.log(window.flutter_inappwebview[" + handlerKey + "] != null);if(window.flutter_inappwebview[" + handlerKey + "] != null) {window.flutter_inappwebview[" + handlerKey + "]('" + escapedContent + "');delete window.flutter_inappwebview[" + handlerKey + "];}", null)
        }
    }

    /**
     * Backslashes are escaped first, so the backslashes added by later replacements are not
     * doubled; e.g. it's becomes it\'s. U+2028 and U+2029 are escaped because JavaScript treats
     * them as line terminators inside string literals.
     */
    private fun escapeJsString(value: String): String {
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
    }


    @JavascriptInterface
    fun _callHandler(handlerName: String, _callHandlerID: String, args: String?) {
        Log.e("tmsWebAct222", "handlerName:$handlerName----args:$args")
        // With no WebView nothing runs, and the page's callback never gets an answer.
        if (webView != null) {
            HashMap<String, Any?>().apply {
                put("handlerName", handlerName)
                put("args", args)
                // Only these two handler names are handled; any other name gets no reply.
                when (handlerName) {
                    "sendToApp", "sendToFlutter" -> {
                        // Expects a JSON array of objects such as [{"type":"getToken"}]; only the
                        // first element is read, and an empty array gets no reply.
                        val data: List<Map<String, Any>> = Gson().fromJson(args, CallHandlerJsonType().type)
                        if (data.isNotEmpty()) {
                            val item = data[0]
                            // The type is compared by equality against each WyWebJsMessage value
                            // in turn.
                            when (item["type"]) {
                                WyWebJsMessage.getToken -> {
                                    sendMessageToWeb(_callHandlerID, MainActivity.token)
                                }
                                WyWebJsMessage.getTheme -> {
                                    sendMessageToWeb(_callHandlerID, "#01D28E")
                                }
                                WyWebJsMessage.setState -> {
                                    // data may come as a JSON string or as a nested object;
                                    // objects are serialized again, so both forms parse into the
                                    // same map, e.g. {"key":"k","value":1}.
                                    val data = item["data"]?.let { it as? String ?: Gson().toJson(it) }
                                    val map = Gson().fromJson(data, MutableMap::class.java) as MutableMap<String, Any>?
                                    if (!map.isNullOrEmpty() && map["key"] != null) {
                                        activity?.context?.let {
                                            // Naming the preferences file "tmsWeb" plus the user
                                            // code keeps a separate store for each user code.
                                            it.getSharedPreferences("tmsWeb" + RequestConstant.userCode, Context.MODE_PRIVATE)
                                        }?.let {
                                            // The value is stored as JSON text: the string x is
                                            // saved as "x" with its quotes, and the number 1,
                                            // which Gson parses as a Double, is saved as 1.0.
                                            val jsonData = Gson().toJson(map["value"])
                                            it.edit()?.putString(
                                                    (map["key"])?.toString(),
                                                    jsonData
                                            )?.apply()
                                        }
                                    }
                                    // The empty reply is sent whether or not anything was written,
                                    // so the page cannot tell a save from a skip.
                                    sendMessageToWeb(_callHandlerID, "")
                                }
                                WyWebJsMessage.getState -> {
                                    val data = item["data"]?.let { it as? String ?: Gson().toJson(it) }
                                    val map = Gson().fromJson(data, MutableMap::class.java) as MutableMap<String, Any>?
                                    if (!map.isNullOrEmpty() && map["key"] != null) {
                                        val value = activity?.context?.let {
                                            it.getSharedPreferences("tmsWeb" + RequestConstant.userCode, Context.MODE_PRIVATE)
                                        }?.let {
                                            // A key that is not stored comes back as "", which is
                                            // the same reply as a request with no key.
                                            it.getString((map["key"])?.toString(), "")
                                        }
                                        Log.e("tmsWebAct222", "getState:$value")
                                        sendMessageToWeb(_callHandlerID, value ?: "")
                                    } else {
                                        sendMessageToWeb(_callHandlerID, "")
                                    }
                                }
                                WyWebJsMessage.delState -> {
                                    val data = item["data"]?.let { it as? String ?: Gson().toJson(it) }
                                    val map = Gson().fromJson(data, MutableMap::class.java) as MutableMap<String, Any>?
                                    if (!map.isNullOrEmpty() && map["key"] != null) {
                                        activity?.context?.let {
                                            it.getSharedPreferences("tmsWeb" + RequestConstant.userCode, Context.MODE_PRIVATE)
                                        }?.let {
                                            // Removing a key that does not exist changes nothing,
                                            // and the page still gets the empty reply below.
                                            it.edit()?.remove((map["key"])?.toString())?.apply()
                                        }
                                    }
                                    sendMessageToWeb(_callHandlerID, "")
                                }
                                WyWebJsMessage.goBack -> {
                                    // goBack and closeWindow both post HideEvent, and neither
                                    // sends a reply to the page.
                                    Handler(Looper.getMainLooper()).post {
                                        BusProvider.getInstance().post(HideEvent())
                                    }
                                }
                                WyWebJsMessage.closeWindow -> {
                                    Handler(Looper.getMainLooper()).post {
                                        BusProvider.getInstance().post(HideEvent())
                                    }
                                }
                                WyWebJsMessage.logout -> {
                                    Handler(Looper.getMainLooper()).post {
                                        BusProvider.getInstance().post(LogoutEvent())
                                    }
                                }
                                WyWebJsMessage.viewFile -> {
                                    // The URL is read from the top level of the item, not from its
                                    // data field.
                                    val url = item["url"]?.toString()
                                    if (!url.isNullOrEmpty() && activity?.context != null) {
                                        val gPreviewEntity = ImageUtil().apply {
                                            this.url = url
                                        }
                                        val list = mutableListOf<ImageUtil>()
                                        list.add(gPreviewEntity)
                                        // The preview opens with a list of one image, starting at
                                        // index 0 with scaling enabled; no reply is sent to the
                                        // page.
                                        GPreviewBuilder.from(activity?.pContext!!)
                                                .setData(list)
                                                .setCurrentIndex(0)
                                                .setIsScale(true)
                                                .start()
                                    }
                                }
                                WyWebJsMessage.goToAppPage -> {
                                    Handler(Looper.getMainLooper()).post {
                                        // The raw data value is passed on unchanged, whether it is
                                        // a map, a string or null.
                                        BusProvider.getInstance().post(GoToPageEvent(item["data"]))
                                    }
                                }
                                else -> {
                                    // Unknown types still get an empty reply, so the page's
                                    // callback is not left waiting.
                                    Log.e("tmsWebAct4", "未知交互" + item["type"])
                                    sendMessageToWeb(_callHandlerID, "")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
