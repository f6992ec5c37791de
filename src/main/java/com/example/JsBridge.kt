/*
 * Connects page script in a Tencent X5 WebView to native code. The page calls _callHandler with a
 * handler name, a callback id and JSON args. For "sendToApp" or "sendToFlutter", the first args
 * entry's type selects an action: returning the token or theme, storing, reading or deleting
 * per-user preference entries, navigating back, logging out, previewing an image, or forwarding
 * the entry to jsEvent. Replies go through sendMessageToWeb, which invokes and then deletes the
 * page callback stored under that id. Work that touches the view or the host is posted to the main
 * looper.
 */
package com.example

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface

import com.example.config.CommonConfig
import com.example.config.OtherEvent
import com.example.sjb_dispatcher.GoToPageEvent
import com.example.sjb_dispatcher.HideEvent
import com.example.sjb_dispatcher.LogoutEvent
import com.example.sjb_dispatcher.bean.WyWebJsMessage
import com.example.util.ImageUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.previewlibrary.GPreviewBuilder
import com.tencent.smtt.sdk.WebView
import org.json.JSONObject

class JsBridge(
    activity: WyWebActivity,
    webView: WebView,
    var jsEvent: WyWebInterface? = null
) {
    /**
     * Both references are nullable vars and every use goes through a safe call, so once either is
     * set to null the bridge no longer touches it.
     */
    var activity: WyWebActivity? = activity
    var webView: WebView? = webView

    // 将原生方法执行结果返回给h5
    private fun sendMessageToWeb(_callHandlerID: String, content: String) {
        // quote turns the id into an escaped JS string literal; content is quoted the same way, so
        // a"b reaches the page as "a\"b".
        val handlerId = JSONObject.quote(_callHandlerID)
        val handler = Handler(Looper.getMainLooper()) // 使用主线程的Looper
        handler.post { // 在任何线程都可以安全更新UI
            // The callback is called once with the content and then deleted, so a second reply for
            // the same id finds nothing. The console.log line records whether the callback
            // existed.
            webView?.evaluateJavascript("console.log(window.flutter_inappwebview[$handlerId] != null);if(window.flutter_inappwebview[$handlerId] != null) {window.flutter_inappwebview[$handlerId](${JSONObject.quote(content)});delete window.flutter_inappwebview[$handlerId];}",
                null)
        }
    }

    /**
     * Runs any script from any thread by posting it to the main looper; the script's result is
     * discarded.
     */
    fun evaluateJavascript(js: String){
        val handler = Handler(Looper.getMainLooper()) // 使用主线程的Looper
        handler.post { // 在任何线程都可以安全更新UI
            webView?.evaluateJavascript(js, null)
        }
    }

    @JavascriptInterface
    fun _callHandler(handlerName: String, _callHandlerID: String, args: String?) {
        val TAG = "wyWebAct222"
        Log.e(TAG, "handlerName:$handlerName----args:$args")
        // 处理接收到的消息
        if (webView != null) {
            val jsEventMessage = mutableMapOf<String, String?>()
            jsEventMessage["handlerName"] = handlerName
            jsEventMessage["args"] = args

            when (handlerName) {
                "sendToApp", "sendToFlutter" -> {
                    val gson = Gson()
                    // The TypeToken keeps the generic type, so args such as [{"type":"getToken"}]
                    // parse as a list of maps. JSON numbers in these maps come back as Double.
                    val listType = object : TypeToken<List<Map<String, Any>>>() {}.type
                    val argsMap: List<Map<String, Any>> = gson.fromJson(args, listType)
                    // An empty array returns without replying, so the page callback for this id is
                    // never invoked; only the first element is read after this.
                    if (argsMap.isEmpty()) return
                        var type = argsMap[0]["type"]
                        when (type) {
                            WyWebJsMessage.getToken -> {
                                val token = CommonConfig.token
                                // A missing token replies "", so the page always receives a
                                // string.
                                sendMessageToWeb(_callHandlerID, token ?: "")
                            }

                            WyWebJsMessage.getTheme -> {
                                val theme = CommonConfig.theme
                                sendMessageToWeb(_callHandlerID, theme ?: "")
                            }

                            WyWebJsMessage.setState -> {
                                val data = argsMap[0]["data"]
                                // data may arrive as a JSON string or as an already-parsed object.
                                // Non-strings are re-serialised first, so "{\"key\":\"a\"}" and
                                // {key:"a"} give the same map.
                                val dataMap: Map<*, *>? = gson.fromJson(data as? String ?: gson.toJson(data), Map::class.java)
                                if(!dataMap.isNullOrEmpty() && dataMap["key"] != null){
                                    // The file name is "wyWeb" plus the current userCode, so each
                                    // user keeps separate state. The value is stored as JSON text:
                                    // 5 is stored as "5.0", and "x" as "\"x\"".
                                    val sharedPreferences = activity?.context?.getSharedPreferences("wyWeb"+CommonConfig.userCode, Context.MODE_PRIVATE)
                                    val value = gson.toJson(dataMap["value"])
                                    sharedPreferences?.edit()?.putString(dataMap["key"]?.toString(), value)?.apply()
                                }
                                // Replies "" after the write, and also when no key was given, so
                                // the page is always answered.
                                sendMessageToWeb(_callHandlerID, "")
                            }

                            WyWebJsMessage.getState -> {
                                val data = argsMap[0]["data"]
                                val dataMap: Map<*, *>? = gson.fromJson(data as? String ?: gson.toJson(data), Map::class.java)
                                var result: String? = null
                                if(!dataMap.isNullOrEmpty() && dataMap["key"] != null){
                                    val sharedPreferences = activity?.context?.getSharedPreferences("wyWeb"+CommonConfig.userCode, Context.MODE_PRIVATE)
                                    // Returns the JSON text written by setState, or "" when the
                                    // key is absent.
                                    result = sharedPreferences?.getString(dataMap["key"]?.toString(), "")
                                    Log.e(TAG, "getState:$result")
                                    sendMessageToWeb(_callHandlerID, result ?: "")
                                }else{
                                    sendMessageToWeb(_callHandlerID, "")
                                }

                            }

                            WyWebJsMessage.delState -> {
                                val data = argsMap[0]["data"]
                                val dataMap: Map<*, *>? = gson.fromJson(data as? String ?: gson.toJson(data), Map::class.java)
                                if(!dataMap.isNullOrEmpty() && dataMap["key"] != null){
                                    val sharedPreferences = activity?.context?.getSharedPreferences("wyWeb"+CommonConfig.userCode, Context.MODE_PRIVATE)
                                    sharedPreferences?.edit()?.remove(dataMap["key"]?.toString())?.apply()
                                }
                                // Replies "" whether or not anything was removed.
                                sendMessageToWeb(_callHandlerID, "")
                            }

                            WyWebJsMessage.goBack -> {
                                // 放在主线程执行
                                Handler(Looper.getMainLooper()).post {
                                    // Steps back through the page history while there is any;
                                    // otherwise asks the host to hide the page.
                                    if (webView?.canGoBack() == true) webView?.goBack() else jsEvent?.jsEvent(
                                        HideEvent())
                                }

                            }

                            WyWebJsMessage.closeWindow -> {
                                // 放在主线程执行
                                Handler(Looper.getMainLooper()).post {
                                jsEvent?.jsEvent(HideEvent())
                                }
                            }

                            // loginOut and logout both raise the same LogoutEvent.
                            WyWebJsMessage.loginOut -> {
                                // 放在主线程执行
                                Handler(Looper.getMainLooper()).post {
                                jsEvent?.jsEvent(LogoutEvent())
                                }
                            }

                            WyWebJsMessage.logout -> {
                                // 放在主线程执行
                                Handler(Looper.getMainLooper()).post {
                                jsEvent?.jsEvent(LogoutEvent())
                                }
                            }

                            WyWebJsMessage.viewFile -> {
                                val data = argsMap[0]["data"]
                                var url = ""
                                if (data!= null) {
                                    Log.e("viewFile", Gson().toJson(argsMap[0]["data"]))
                                    // The url comes from data.url when data is present, after a
                                    // round trip through JSON; otherwise it comes from a top-level
                                    // url field.
                                    url = (Gson().fromJson(Gson().toJson(argsMap[0]["data"]), Map::class.java)["url"] as String?) ?: ""
                                }else{
                                    val datUrl = argsMap[0]["url"]
                                    if (datUrl != null) url = datUrl.toString()
                                }
                                // Image urls open a native previewer showing that single image.
                                // Anything else, including an empty url, goes to the host as
                                // OtherEvent carrying the whole first entry.
                                if (url != "" && activity?.context != null && isImage(url)){
                                    val bean = ImageUtil()
                                    bean.url = url
                                    val images = ArrayList<ImageUtil>()
                                    images.add(bean)
                                    //启动
                                    GPreviewBuilder.from(activity!!.pContext!!)
                                            .setData(images)
                                            .setCurrentIndex(0)
                                            .setIsScale(true)
                                            .start()

                                } else {
                                    // 放在主线程执行
                                    Handler(Looper.getMainLooper()).post {
                                    jsEvent?.jsEvent(OtherEvent(argsMap[0]))
                                    }
                                }
                            }

                            WyWebJsMessage.goToAppPage -> {
                                // 放在主线程执行
                                Handler(Looper.getMainLooper()).post {
                                // Passes the raw data value to the host without parsing it.
                                jsEvent?.jsEvent(GoToPageEvent(argsMap[0]["data"]))
                                }
                            }

                            else -> {
                                // Unknown types are logged and forwarded unchanged as OtherEvent
                                // on the main thread.
                                Log.e("tmsWebAct4", "其他交互${argsMap[0]}-----$jsEvent")
                                // 放在主线程执行
                                Handler(Looper.getMainLooper()).post {
                                jsEvent?.jsEvent(OtherEvent(argsMap[0]))
                                }
                            }
                        }
                }
            }
        }
    }

    /**
     * 判断url是否为指定图片格式
     */
    private fun isImage(imageUrl: String): Boolean {
        // Checks only the url's ending against the listed spellings, so "a.png" and "a.JPEG" count
        // as images.
        return (imageUrl.endsWith("png")
                || imageUrl.endsWith("jpg")
                || imageUrl.endsWith("jpeg")
                || imageUrl.endsWith("gif")
                || imageUrl.endsWith("webp")
                || imageUrl.endsWith("JPG")
                || imageUrl.endsWith("PNG")
                || imageUrl.endsWith("JPEG"))
    }
}
