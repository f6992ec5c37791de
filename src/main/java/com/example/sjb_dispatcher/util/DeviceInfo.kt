/*
 * Declares an empty class with no members or behavior.
 */
package com.example.sjb_dispatcher.util

class DeviceInfo
