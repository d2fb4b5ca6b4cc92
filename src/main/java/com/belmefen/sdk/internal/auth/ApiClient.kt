/*
 * Builds the client for the device REST API: an OkHttp interceptor decorates and checks each call,
 * and Retrofit turns the DeviceApi interface into that client. Requests to the SDK's own base URL
 * get version, platform, client time, Basic auth and, when present, session hash headers. Requests
 * to any other host pass through unchanged. Every reply goes through the same interceptor, which
 * turns failures into exceptions and passes the server's unread count on to MessageStream.
 */
package com.belmefen.sdk.internal.auth

import com.belmefen.sdk.MessageStream
import com.belmefen.sdk.internal.core.ApiEndpoints
import com.belmefen.sdk.internal.core.SdkAccess
import com.belmefen.sdk.internal.core.SdkManager
import java.util.Date
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit

class ApiClient(internal val apiKey: String) {

    /**
     * Built once when ApiClient is constructed, so the interceptor and converter apply to every
     * DeviceApi call made through this instance.
     */
    val api: DeviceApi = run {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val apiVersion = "7"
                val request: Request

                // The trailing slash keeps hosts that merely share a prefix with the base URL from
                // receiving the API key.
                if (chain.request().url().toString().startsWith(ApiEndpoints.baseUrl + "/")) {
                    val builder = chain.request().newBuilder()
                    val body = chain.request().body()

                    // Build request headers
                    val sdkManager = SdkManager.getInstance()
                    // Read on every request rather than cached, so a session hash set after
                    // construction is sent from the next call on.
                    val sessionHash = sdkManager.messageHandler?.sessionHash?.get() ?: ""

                    // The key is split at character 12 for Basic auth: an 18-character key
                    // "abcdefghijklmnopqr" gives user "abcdefghijkl" and password "mnopqr". An
                    // empty key gives empty user and password.
                    val requestHeaders = mutableMapOf(
                        "X-Carnival-Api" to apiVersion,
                        "X-Carnival-Platform" to "Android",
                        "X-CLIENT-TIME" to Date().time.toString(),
                        "Authorization" to Credentials.basic(
                            if (apiKey.isNotEmpty()) apiKey.substring(0, 12) else "",
                            if (apiKey.isNotEmpty()) apiKey.substring(12) else ""
                        )
                    )

                    // Add session hash if available
                    if (sessionHash.isNotEmpty()) {
                        requestHeaders["X-CARNIVAL-SESSION-HASH"] = sessionHash
                    }

                    // Add Accept header for requests with body content
                    if (body != null && body.contentLength() > 0) {
                        requestHeaders["Accept"] = "application/json"
                    }

                    // Apply headers to builder
                    requestHeaders.forEach { (key, value) ->
                        builder.header(key, value)
                    }

                    request = builder.build()
                } else {
                    request = chain.request()
                }

                val response = chain.proceed(request)

                // Every non-2xx reply, from any host, becomes HttpStatusException here, so API callers see
                // an exception rather than an error body.
                if (!response.isSuccessful) {
                    SdkAccess.getLogger().d(
                        "MessagingSdk",
                        "Request unsuccessful: ${response.code()}  ${response.message()}"
                    )
                    // Closed before throwing because the caller never receives this response and
                    // could not release its connection.
                    response.close()
                    throw HttpStatusException(response.code(), response.message())
                } else {

                    // Checks the original request URL, so unread counts are only taken from the
                    // SDK's own API.
                    if (chain.request().url().toString()
                            .startsWith(ApiEndpoints.baseUrl + "/")
                    ) {
                        val unreadMessageCount = response.header("X-CARNIVAL-UNREAD-COUNT")

                        if (unreadMessageCount?.isNotEmpty() == true) {
                            MessageStream().setUnreadMessageCount(unreadMessageCount.toInt())
                        }
                    }
                }

                return@addInterceptor response
            }
            .build()

        // DeviceApi's JSONObject and String return types rely on JsonConverterFactory for
        // conversion.
        val retrofitClient = Retrofit.Builder()
            .baseUrl(ApiEndpoints.baseUrl)
            .client(okHttpClient)
            .addConverterFactory(JsonConverterFactory())
            .build()

        retrofitClient.create(DeviceApi::class.java)
    }

}
