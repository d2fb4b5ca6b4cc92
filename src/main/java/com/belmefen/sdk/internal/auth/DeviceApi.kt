/*
 * Declares the device endpoints as suspend functions that Retrofit implements inside ApiClient,
 * each keyed by a device id path segment. Paths start with "/v7/", and Retrofit resolves a leading
 * slash against the host root of the base URL. Every call goes through ApiClient's interceptor, so
 * a non-2xx status reaches callers as HttpStatusException. Methods returning Response<Unit>
 * therefore only ever see successful statuses, and JSONObject results come from the installed
 * converter.
 */
package com.belmefen.sdk.internal.auth

import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

interface DeviceApi {

    @POST("/v7/devices.json")
    suspend fun registerDevice(@Body json: JSONObject): JSONObject

    @GET("/v7/devices/{id}.json")
    suspend fun getDevice(@Path("id") deviceId: String): JSONObject

    @PATCH("/v7/devices/{id}.json")
    suspend fun updateDevice(@Path("id") deviceId: String, @Body json: JSONObject): JSONObject

    @POST("/v7/devices/{id}/clear")
    suspend fun clearDevice(
        @Path("id") deviceId: String,
        @Body clearJson: JSONObject
    ): JSONObject

    @GET("/v7/devices/{id}/messages/{messageId}.json")
    suspend fun getMessage(
        @Path("id") deviceId: String,
        @Path("messageId") messageId: String
    ): JSONObject

    @GET("/v7/devices/{id}/messages.json")
    suspend fun getMessages(@Path("id") deviceId: String): JSONObject

    /**
     * The declared Accept header survives here because GET requests carry no body, so the
     * interceptor does not overwrite it with application/json.
     */
    @GET("/v7/devices/{id}/messages/{messageId}.html")
    @Headers("Accept: text/html")
    suspend fun getMessageHtml(
        @Path("id") deviceId: String,
        @Path("messageId") messageId: String
    ): String

    /**
     * The full URL replaces the base URL. If it points at another host, the interceptor adds no
     * auth headers but still throws on non-2xx statuses.
     */
    @GET
    @Headers("Accept: text/html")
    suspend fun getUrlHtml(@Url url: String): String

    /**
     * Returns the raw body unconverted, which the caller must close.
     */
    @GET
    suspend fun getUrlBody(@Url url: String): ResponseBody

    @GET("/v7/devices/{id}/messages/in_app_message.json")
    suspend fun getInAppMessage(@Path("id") deviceId: String): JSONObject

    @GET("/v7/devices/{id}/messages/unread_count.json")
    suspend fun getUnreadCount(@Path("id") deviceId: String): JSONObject

    @POST("/v7/devices/{id}/messages/mark_as_read.json")
    suspend fun markMessagesAsRead(
        @Path("id") deviceId: String,
        @Body messagesJson: JSONObject
    ): JSONObject

    @DELETE("/v7/devices/{id}/messages/{messageId}.json")
    suspend fun deleteMessage(
        @Path("id") deviceId: String,
        @Path("messageId") messageId: String
    ): Response<Unit>

    @POST("/v7/devices/{id}/registration")
    suspend fun sendRegistrationEvents(
        @Path("id") deviceId: String,
        @Body json: JSONObject
    ): Response<Unit>

    @POST("/v7/devices/{id}/track.json")
    suspend fun trackEvent(@Path("id") deviceId: String, @Body json: JSONObject): JSONObject

    @PATCH("/v7/devices/{id}/purchase")
    suspend fun recordPurchase(@Path("id") deviceId: String, @Body purchaseJson: JSONObject): JSONObject

    @PATCH("/v7/devices/{id}/vars")
    suspend fun updateVars(@Path("id") deviceId: String, @Body varsJson: JSONObject): Response<Unit>

    @GET("/v7/devices/{id}/vars")
    suspend fun getVars(@Path("id") deviceId: String): JSONObject

    @POST("/v7/devices/{id}/locations.json")
    suspend fun updateLocation(
        @Path("id") deviceId: String,
        @Body locationJson: JSONObject
    ): JSONObject

    @POST("/v7/devices/{id}/sessions.json")
    suspend fun createSession(@Path("id") deviceId: String, @Body json: JSONObject): JSONObject
}
