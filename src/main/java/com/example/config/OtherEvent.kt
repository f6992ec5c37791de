package com.example.config

/**
 * A page message that the app does not handle itself; it goes on to Flutter.
 */
class OtherEvent(var data: Map<String, Any>) : Event
