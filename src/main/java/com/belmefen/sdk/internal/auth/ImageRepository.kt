/*
 * Entry point for image loading: URLs without "http" immediately return the default bitmap, and
 * the rest are fetched by an ImageFetchTask on the SDK's IO dispatcher.
 */
package com.belmefen.sdk.internal.auth

import android.graphics.Bitmap
import com.belmefen.sdk.internal.core.ApiEndpoints
import com.belmefen.sdk.internal.core.SdkManager
import kotlinx.coroutines.withContext
import retrofit2.Retrofit

class ImageRepository {

    /**
     * No custom client or converter is set, so the API interceptor and its headers do not apply,
     * and only raw bodies are returned.
     */
    internal val api: ImageService = Retrofit.Builder()
        .baseUrl(ApiEndpoints.baseUrl)
        .build().create(ImageService::class.java)


    companion object {
        const val RETRY_DELAY_MS = 500L
        const val MAX_RETRIES = 4
    }

    suspend fun loadImage(details: ImageLoadDetails): Bitmap? {

        // The check only looks for the substring, so "https" URLs also pass.
        if (!details.imageUrl.contains("http")) {
            return details.defaultBitmap
        }

        val sdkManager = SdkManager.getInstance()
        return withContext(sdkManager.dispatchers.io) {
            ImageFetchTask(this@ImageRepository, details)
                .run()
        }
    }
}
