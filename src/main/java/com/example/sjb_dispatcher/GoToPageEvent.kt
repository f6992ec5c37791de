/*
 * Bus event that carries the goToAppPage data from the web page, which may be null.
 */
package com.example.sjb_dispatcher

import com.example.config.Event

class GoToPageEvent(var data: Any?) : Event
