/*
 * Keeps the generic List<Map<String, Any>> type for Gson when parsing JavaScript arguments.
 */
package com.example.sjb_dispatcher

import com.google.gson.reflect.TypeToken

class CallHandlerJsonType : TypeToken<List<Map<String, Any>>>() {}
