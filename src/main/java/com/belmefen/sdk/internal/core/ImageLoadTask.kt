package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.auth.ImageLoadDetails

internal class ImageLoadTask(
    private val manager: InAppMessageView,
    private val imageUrl: String
) {

    suspend fun load() {
        // The placeholder doubles as the fallback, so a failed or non-http load still leaves a
        // bitmap to show. Retries stop at the repository's limit.
        val sdkManager = SdkManager.getInstance()

        manager.thumbnail = sdkManager.imageRepository.loadImage(
            ImageLoadDetails(imageUrl, manager.placeholderBitmap, false)
        )
        manager.setShowing(true)
    }
}
