/*
 * Bus event that carries the X5 file chooser parameters, which stay null until they are set.
 */
package com.example.sjb_dispatcher

import com.example.config.Event
import com.tencent.smtt.sdk.WebChromeClient

class ChooseFileEvent : Event {
    var fileChooserParams: WebChromeClient.FileChooserParams? = null
}
