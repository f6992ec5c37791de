package com.example.config

/**
 * An event raised by a web page in the overlay and handed to WyWebInterface.jsEvent.
 */
interface Event
