/*
 * Loads the thumbnail for an in-app message view, using the view's placeholder as fallback with
 * limited retries. The view is marked showing even when the resulting thumbnail is null.
 */
package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.auth.ImageLoadDetails

internal class ImageLoadTask(
    private val view: InAppMessageView,
    private val imageUrl: String
) {

    suspend fun load() {
        view.thumbnail = SdkManager.getInstance().imageRepository.loadImage(
            ImageLoadDetails(imageUrl, view.placeholderBitmap, false)
        )
        view.setShowing(true)
    }
}
