/*
 * Hosts a Tencent smtt WebView inside a ConstraintLayout inflated from tms_web_act, adding a
 * freshly built WebView to the webView container. initView configures the view: it answers the
 * first intercepted request with the result of WebUtil.getUrlData, which is given the bridge
 * script, and turns file-chooser requests into a ChooseFileEvent posted on the bus. The chosen
 * file comes back through setImageData, which completes the stored callback. setData loads a URL
 * and registers JsBridge under "flutter_inappwebview". clearHistory destroys the current WebView
 * and builds a new one, resetting hasInject so the next first request is injected again.
 */
package com.example.sjb_dispatcher

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.sjb_dispatcher.util.WebUtil
import com.example.wy_cloud_work.R
import com.squareup.BusProvider
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import java.io.ByteArrayInputStream

class TmsWebActivity (context: Activity) : ConstraintLayout(context){
    /**
     * Pending file-chooser callback, set in onShowFileChooser and completed once by setImageData.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri?>?>? = null
    var url: String? = null
    var webView: WebView? = null
    var pContext: Activity? = context
    var view: View? = null
    var parentLayout: ConstraintLayout? = null
    fun setData(url: String) {
        this.url = url
        Log.e("tmsWeb","url:$url")
        webView?.loadUrl(url)
        webView?.addJavascriptInterface(
            JsBridge( //绑定H5和Native
                activity = this,
                webView = webView!!
            ), "flutter_inappwebview"
        )
    }


    /**
     * 清理web历史访问记录
     */
    fun clearHistory() {
        webView?.clearCache(true)
        webView?.clearFormData()
        webView?.clearHistory()
        // Detaches the old WebView from the container before it is destroyed, so initView can add
        // the replacement.
        parentLayout?.removeAllViews()
        webView?.destroy()
        // Without this reset the new WebView's first request would not get the bridge script.
        hasInject = false
        url = ""
        // Since url is now empty, the rebuilt WebView loads nothing until setData is called.
        initView()
    }

    fun setImageData(uri: Uri?) {
        //回传图片地址
        val cb = uploadMessageAboveL
        // A null uri or a missing callback sends null, which cancels the chooser so the page can
        // open it again.
        if (uri == null || cb == null) {
            uploadMessageAboveL?.onReceiveValue(null)
        } else {
            cb.onReceiveValue(arrayOf(uri))
        }
        // Cleared so a second call cannot complete the same callback twice.
        uploadMessageAboveL = null
    }

    fun onDestroy() {
        webView?.destroy()
    }

    /**
     * Runs before the hasInject and script initializers further down, because Kotlin runs
     * initializers in declaration order; only the request callback reads them, and no page loads
     * here because url is still null.
     */
    init {
        view = LayoutInflater.from(context).inflate(R.layout.tms_web_act, this, true)
        parentLayout = view?.findViewById(R.id.webView)
        initView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        webView = WebView(context)
        webView?.let {
            with(it.settings) {
                javaScriptEnabled = true
                setSupportZoom(true)
                savePassword = false
                cacheMode = WebSettings.LOAD_NO_CACHE
                setAppCacheEnabled(true)
                // this enables the `localStorage` property before it's accessed from JavaScript code.
                domStorageEnabled = true
                // this appends a marker to the user-agent string
                userAgentString = "${userAgentString} WyytWebview/1.0.0"
            }
        }
        webView?.isVerticalScrollBarEnabled = false
        webView?.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // the first request is answered with the page data plus the injected bridge script
                if(!hasInject){
                    // Passes the request, an empty string and the bridge script; the returned
                    // string becomes the HTML body of the response.
                    val data = WebUtil.getUrlData(request,
                        "",
                        JAVASCRIPT_BRIDGE_JS_SOURCE)
                    hasInject = true
                    // Kotlin's toByteArray() encodes as UTF-8, which matches the "utf-8" encoding
                    // declared on the response.
                    val wrData = ByteArrayInputStream(data.toByteArray())
                    return WebResourceResponse("text/html", "utf-8", wrData)
                }
                // Every request after the first uses the default handling.
                return super.shouldInterceptRequest(view, request)
            }
        }

        // 重写chromeClient实现文件选择功能
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri?>?>,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Kept until setImageData receives the picked file.
                uploadMessageAboveL = filePathCallback
                val chooseFileEvent= ChooseFileEvent()
                chooseFileEvent.fileChooserParams = fileChooserParams
                // 请自行注意权限
                BusProvider.getInstance().post(chooseFileEvent)
                // Returning true tells the WebView the app will deliver the result through
                // filePathCallback.
                return true
            }
        }

        
        // Only a rebuild with a non-empty url reloads it; the first build and clearHistory both
        // skip this.
        if (url?.isNotEmpty() == true) {
            webView?.loadUrl(url!!)
        }
        webView?.addJavascriptInterface(
            JsBridge(//绑定H5和Native
              activity = this,
              webView = webView!!
            ), "flutter_inappwebview"
        )


        val layoutParams: LayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        webView?.layoutParams = layoutParams
        parentLayout?.addView(webView);
    }
    fun canGoBack(): Boolean {
        // Reports false when no WebView exists, instead of throwing.
        return if (webView == null) {
            false
        } else {
            webView!!.canGoBack()
        }
    }

    fun goBack() {
        webView?.goBack()
    }
    var hasInject = false
    /**
     * Interpolated into the script below, so it has to match the name given to
     * addJavascriptInterface.
     */
    var JAVASCRIPT_BRIDGE_NAME = "flutter_inappwebview"
    /**
     * In the top window, adds callHandler to the existing bridge object. The call passes the
     * handler name, an ID taken from setTimeout and the JSON-encoded remaining arguments to
     * _callHandler, then returns a Promise whose resolve is stored on the bridge under that ID. In
     * a frame, it creates a local object that forwards to window.top's bridge and stores resolve
     * there.
     */
    val JAVASCRIPT_BRIDGE_JS_SOURCE = "if (window.top == null || window.top === window) {" +
            "  if (window.$JAVASCRIPT_BRIDGE_NAME != null) {" +
            "    window.$JAVASCRIPT_BRIDGE_NAME.callHandler = function() {" +
            "      var _callHandlerID = setTimeout(function(){});" +
            "      window.$JAVASCRIPT_BRIDGE_NAME._callHandler(arguments[0], _callHandlerID, JSON.stringify(Array.prototype.slice.call(arguments, 1)));" +
            "      return new Promise(function(resolve, reject) {" +
            "        window.$JAVASCRIPT_BRIDGE_NAME[_callHandlerID] = resolve;" +
            "      });" +
            "    };" +
            "  }" +
            "} else {" +
            "  window.$JAVASCRIPT_BRIDGE_NAME = {};" +
            "  window.$JAVASCRIPT_BRIDGE_NAME.callHandler = function() {" +
            "    var _callHandlerID = setTimeout(function(){});" +
            "    window.top.$JAVASCRIPT_BRIDGE_NAME._callHandler(arguments[0], _callHandlerID, JSON.stringify(Array.prototype.slice.call(arguments, 1)));" +
            "    return new Promise(function(resolve, reject) {" +
            "      window.top.$JAVASCRIPT_BRIDGE_NAME[_callHandlerID] = resolve;" +
            "    });" +
            "  };" +
            "}"
}
