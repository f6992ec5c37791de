/*
 * Hosts a WebView inside a ConstraintLayout inflated from wy_web_act and forwards page events to a
 * WyWebInterface callback. The constructor stores the activity and callback, inflates the layout
 * and calls initView. initView builds and configures the WebView, registers a JsBridge under the
 * name flutter_inappwebview and adds the WebView to the webView container. setData loads a URL,
 * and clearHistory destroys the WebView and builds a new one through initView. A file chooser
 * request from the page is held in uploadMessageAboveL until the host calls setImageData with the
 * chosen URIs.
 */
package com.example

import android.app.Activity
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.sjb_dispatcher.ChooseFileEvent
import com.example.util.DimenTool
import com.example.wy_cloud_work.R
import com.google.gson.Gson
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class WyWebActivity (context: Activity, jsEvent: WyWebInterface?=null): ConstraintLayout(context) {

    var pContext: Activity?
    var view: View?=null
    var parentLayout: ConstraintLayout ?= null
    var webView: WebView ?= null

    /**
     * When this is null, a file chooser request is still held and answered with true, so the page
     * waits until setImageData is called.
     */
    var jsEvent: WyWebInterface?=null

    // Declared before init, so the bridge that initView makes there is not reset afterwards.
    var jsBridge: JsBridge?=null

    init {
        pContext=context
        this.jsEvent=jsEvent
        view= LayoutInflater.from(context).inflate(R.layout.wy_web_act,this,true)
        // The container with id webView is a ConstraintLayout; the WebView itself is created in
        // initView and added to it.
        parentLayout=view?.findViewById(R.id.webView)
        initView()
    }

    var hasInject: Boolean = false
    /**
     * These initializers run after init, so once construction ends url is null and hasInject is
     * false.
     */
    var url:String?=null

    fun setData(url: String){
        this.url=url
        Log.e("tmsWeb", "url:${url}")
        webView?.loadUrl(url)
        // Replaces the bridge that initView registered, using the same JavaScript name.
        jsBridge= JsBridge(this,webView!!,jsEvent)
        webView?.addJavascriptInterface(jsBridge, "flutter_inappwebview")
    }

    /**
     * Rebuilds a fresh WebView rather than reusing the old one; the old instance is detached and
     * destroyed.
     */
    fun clearHistory(){
        webView?.clearCache(true)
        webView?.clearFormData()
        webView?.clearHistory()
        // Detaching the WebView before destroy means the layout never holds a destroyed view.
        parentLayout?.removeAllViews()
        webView?.destroy()
        hasInject=false
        // Emptied so that initView's isNullOrEmpty check loads no page into the new WebView.
        url=""
        initView()
    }

    /**
     * Holds the callback from onShowFileChooser until setImageData answers it.
     */
    private var uploadMessageAboveL:ValueCallback<Array<Uri>>?=null

    fun setImageData(uri:Array<Uri>?){
        Log.e("mainActResult33","data:${Gson().toJson(uri)}")
        if (uri!=null) {
            uploadMessageAboveL?.onReceiveValue(uri)
        }else{
            uploadMessageAboveL?.onReceiveValue(null)
        }
        // Cleared after one answer, so a repeated setImageData call does nothing until the page
        // opens a chooser again.
        uploadMessageAboveL=null
    }

    fun onDestroy() {
        webView?.destroy()
    }

    private fun initView(){
        webView= WebView(context)
        //获取WebSettings webView的相关设置
        val settings: WebSettings = webView?.settings!!
        //设置WebView支持Javascript脚本
        settings.javaScriptEnabled=true
        //设置WebView支持缩放
        settings.setSupportZoom(true)
        //设置WebView不自动保存密码
        settings.savePassword=false

        // 启动应用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        settings.setAppCacheEnabled(true)

        // 设置Web页面是否可以访问LocalStorage
        settings.setDomStorageEnabled(true)

        settings.setUserAgentString(settings.getUserAgentString() + " " + "WyytWebview/1.0.0")
        webView?.setVerticalScrollBarEnabled(false)

        webView?.setWebViewClient(object :WebViewClient(){
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? = super.shouldInterceptRequest(view, request)
        })

        webView?.setWebChromeClient(object : WebChromeClient() {

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                Log.e("mainActResult11","fileChooserParams:${fileChooserParams?.mode}")
                // Returning true below means the app answers this callback itself, so the page
                // gets no file list until setImageData runs.
                uploadMessageAboveL=filePathCallback
                var event = ChooseFileEvent()
                event.fileChooserParams = fileChooserParams
                jsEvent?.jsEvent(event)
                return true
            }
        })

        //设置url
        if(!this.url.isNullOrEmpty()){
            webView?.loadUrl(this.url!!)
        }

        Log.e("jsEvent", "${this.jsEvent}")
        jsBridge=JsBridge(this,webView!!,jsEvent)
        webView?.addJavascriptInterface(jsBridge, "flutter_inappwebview")

        var params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        webView?.setLayoutParams(params)
        //设置顶部状态栏高度
        val statusBarHeight = DimenTool.getStatusBarHeight(context)
        // The top padding equals the status bar height, which keeps page content below the status
        // bar.
        parentLayout?.setPadding(0,statusBarHeight,0,0);

        parentLayout?.addView(webView)
    }

    fun canGoBack():Boolean{
        // A null webView counts as having no history.
        return if(webView?.canGoBack() == true){
            true
        }else{
            false
        }
    }

    fun goBack(){
        webView?.goBack()
    }

    fun evaluateJavascript(js:String){
        // Goes through whichever JsBridge initView or setData created last.
        jsBridge?.evaluateJavascript(js)
    }
}
