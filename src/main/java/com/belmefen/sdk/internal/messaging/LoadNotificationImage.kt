/*
 * Loads a notification image bitmap via the SDK manager's image repository, creating the manager
 * if none exists, and returns null after ten seconds.
 */
package com.belmefen.sdk.internal.messaging

import android.graphics.Bitmap
import com.belmefen.sdk.internal.auth.ImageLoadDetails
import com.belmefen.sdk.internal.core.SdkAccess
import com.belmefen.sdk.internal.core.SdkManager
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

internal suspend fun loadNotificationImage(url: String): Bitmap? {
    return try {
        // With unlimited retries, this ten-second limit is what stops a failing load.
        withTimeout(1000 * 10) {
            if (SdkManager.instance == null) {
                SdkManager.instance = SdkManager()
            }
            SdkManager.instance!!.imageRepository.loadImage(
                ImageLoadDetails(
                    url,
                    retriesUnlimited = true
                )
            )
        }
    } catch (ex: TimeoutCancellationException) {
        // Only timeouts are caught here; any other exception reaches the caller.
        SdkAccess.sdkManager().logger.e("Marigold", "Timeout retrieving notification image with URL: $url")
        null
    }
}
