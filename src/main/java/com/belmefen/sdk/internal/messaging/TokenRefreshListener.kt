/*
 * Logs a debug message on FCM token refresh, first creating the SDK manager if none exists so its
 * logger can be reached.
 */
package com.belmefen.sdk.internal.messaging

import com.belmefen.sdk.internal.callbacks.ResultCallback
import com.belmefen.sdk.internal.core.SdkManager

internal object TokenRefreshListener : ResultCallback<Unit> {
    override suspend fun onResult(result: Unit) {
        if (SdkManager.instance == null) {
            SdkManager.instance = SdkManager()
        }
        SdkManager.instance!!.logger.d("Marigold", "FCM Token Refreshed")
    }
}
