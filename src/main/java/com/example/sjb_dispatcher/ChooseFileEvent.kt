package com.example.sjb_dispatcher

import com.tencent.smtt.sdk.WebChromeClient

class ChooseFileEvent {
    var fileChooserParams: WebChromeClient.FileChooserParams? = null
}
