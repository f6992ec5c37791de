/*
 * Callback through which the web view reports page events to its host.
 */
package com.example

import com.example.config.Event

interface WyWebInterface {
    fun jsEvent(event: Event)
}
