package com.belmefen.sdk.internal.auth

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Loads images from absolute URLs. ImageRepository's Retrofit has no SDK interceptor, so a non-2xx
 * reply arrives as retrofit2.HttpException.
 */
internal interface ImageService {
    @GET
    suspend fun getImage(@Url url: String): ResponseBody
}
