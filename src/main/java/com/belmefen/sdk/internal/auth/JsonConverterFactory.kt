/*
 * Lets Retrofit turn JSONObject request parameters into UTF-8 JSON bodies, and reply bodies into
 * JSONObject or String. Each method returns a converter only for those exact types and null
 * otherwise, so Retrofit asks its other registered factories for everything else.
 */
package com.belmefen.sdk.internal.auth

import java.lang.reflect.Type
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Converts JSONObject request bodies, and JSONObject and String response bodies, for DeviceApi.
 * Other types are left to Retrofit's built-in converters.
 */
class JsonConverterFactory : Converter.Factory() {

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<*, RequestBody>? {
        // Only the exact JSONObject class matches, so a subclass gets null here.
        if (type != JSONObject::class.java) return null
        return Converter<JSONObject, RequestBody> { json ->
            RequestBody.create(MediaType.get("application/json; charset=UTF-8"), json.toString())
        }
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<ResponseBody, *>? {
        return when (type) {
            // use closes the body after reading it, and a body that is not a JSON object throws
            // JSONException from the conversion.
            JSONObject::class.java -> Converter<ResponseBody, JSONObject> { body -> body.use { JSONObject(it.string()) } }
            String::class.java -> Converter<ResponseBody, String> { body -> body.use { it.string() } }
            else -> null
        }
    }
}
