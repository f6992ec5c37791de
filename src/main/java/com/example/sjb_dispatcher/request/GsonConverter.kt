/*
 * Lets a Retrofit interface return either raw text or typed objects. A String return type receives
 * the whole body as text, and any other type is read from the body's character stream by the Gson
 * adapter for that exact type. In both cases use closes the body after the read, even if parsing
 * throws.
 */
package com.example.sjb_dispatcher.request

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Response converter: a String result gets the body as text, any other type is parsed with Gson.
 */
class GsonConverter private constructor(private val gson: Gson) : Converter.Factory() {
    companion object {
        @JvmStatic
        fun create(): GsonConverter = GsonConverter(Gson())
    }

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        if (type == String::class.java) {
            return Converter<ResponseBody, String> { body -> body.use { it.string() } }
        }
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<ResponseBody, Any> { body -> body.use { adapter.fromJson(it.charStream()) } }
    }
}
