/*
 * Downloads one image through ImageRepository's service and decodes it into a Bitmap, falling back
 * to the details' default bitmap on any failure. Network I/O errors are retried after a fixed
 * delay by going back through ImageRepository.loadImage with the same ImageLoadDetails. Its
 * retryCount field carries the attempt count across those recursive calls.
 */
package com.belmefen.sdk.internal.auth

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.belmefen.sdk.internal.core.SdkAccess
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import retrofit2.HttpException

class ImageFetchTask(
    private val repository: ImageRepository,
    private val details: ImageLoadDetails,
) {

    suspend fun run(): Bitmap? {
        return try {
            // The use block closes the body even when decoding fails. A null decode, meaning
            // unreadable image data, yields the default bitmap.
            repository.api.getImage(details.imageUrl)
                .use { responseBody ->
                    BitmapFactory.decodeStream(responseBody.byteStream())
                        ?: details.defaultBitmap
                }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not swallowed by the Throwable branch below
            // and turned into a default bitmap.
            throw e
        } catch (e: Throwable) {
            when (e) {
                is IOException -> {
                    SdkAccess.getLogger().e("MessagingSdk", "Network error retrieving image: ${e.localizedMessage}")

                    val retryCount = details.retryCount

                    // retryCount starts at 0 and MAX_RETRIES is 4, so counts 0 to 3 retry: at most
                    // 4 retries, 5 attempts in total, unless retriesUnlimited is set.
                    if ((retryCount >= 0 && retryCount < ImageRepository.MAX_RETRIES) || details.retriesUnlimited) {
                        delay(ImageRepository.RETRY_DELAY_MS)
                        details.retryCount = details.retryCount + 1
                        SdkAccess.getLogger()
                            .e("MessagingSdk", "Network error retry ${details.retryCount}")
                        // Each retry builds a new task on the IO dispatcher, and its result
                        // becomes this call's result.
                        repository.loadImage(details)
                    } else {
                        SdkAccess.getLogger().e("MessagingSdk", "Image retry limit reached")
                        return details.defaultBitmap
                    }
                }

                is HttpException -> {
                    val code = e.code()
                    SdkAccess.getLogger()
                        .e("MessagingSdk", "Http error retrieving image: $code, ${e.localizedMessage}")
                    details.defaultBitmap
                }

                else -> {
                    SdkAccess.getLogger().e("MessagingSdk", "Error retrieving image: ${e.localizedMessage}")
                    details.defaultBitmap
                }
            }
        }
    }
}
