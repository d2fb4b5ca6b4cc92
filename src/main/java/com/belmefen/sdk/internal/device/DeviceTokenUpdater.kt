package com.belmefen.sdk.internal.device

import com.belmefen.sdk.Marigold
import com.belmefen.sdk.internal.callbacks.ResultCallback
import com.belmefen.sdk.internal.core.DeviceRepository

/**
 * Compares [deviceToken] against the stored device token and, when they
 * differ, passes it to [Marigold.setDeviceToken]. Null or empty tokens
 * are ignored.
 */
internal class DeviceTokenUpdater(
    private val device: DeviceRepository
) : ResultCallback<String?> {

    override suspend fun onResult(deviceToken: String?) {
        // Null or empty tokens return before the comparison, so they never replace a stored token.
        if (deviceToken.isNullOrEmpty()) return
        // An unchanged token makes no call.
        if (deviceToken != device.getToken()) {
            Marigold().setDeviceToken(deviceToken)
        }
    }
}
