/*
 * Bus event posted when the web page requests goBack or closeWindow.
 */
package com.example.sjb_dispatcher

import com.example.config.Event

class HideEvent : Event
