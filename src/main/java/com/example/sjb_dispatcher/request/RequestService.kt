/*
 * Retrofit endpoints that post either form fields or a JSON body to a path given by the caller and
 * return the response as a String; both are suspend functions.
 */
package com.example.sjb_dispatcher.request

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface RequestService {
    @FormUrlEncoded
    @POST("/{path}")
    suspend fun request(
             @FieldMap map: Map<String, String>,
            @Path("path", encoded = true) path: String,
         ): String

    @Headers("Content-Type: application/json")
    @POST("/{path}")
    suspend fun requestJson(
        @Body params: RequestBody,
        @Path("path", encoded = true) path: String,
    ): String
}
