/*
 * Describes one image request and keeps its mutable retryCount across retries.
 */
package com.belmefen.sdk.internal.auth

import android.graphics.Bitmap

data class ImageLoadDetails(
    val imageUrl: String,
    val defaultBitmap: Bitmap? = null,
    val retriesUnlimited: Boolean = false,
) {
    var retryCount: Int = 0
}
