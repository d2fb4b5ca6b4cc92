/*
 * Saves a new push token and resends the full fetched device record, making no network call when
 * the token matches the one already stored.
 */
package com.belmefen.sdk.internal.device

import com.belmefen.sdk.internal.core.DeviceFetcher
import com.belmefen.sdk.internal.core.DeviceRepository

internal class PushTokenSync(
    private val pushToken: String?
) : DeviceOperation<Unit>() {

    override suspend fun perform() {
        // Null or empty tokens throw before anything is saved.
        if (pushToken.isNullOrEmpty())
            throw IllegalArgumentException("No FCM token received")

        val deviceRepository = DeviceRepository.getInstance()

        if (pushToken != deviceRepository.getToken()) {
            deviceRepository.saveToken(pushToken)
            updateDevice(DeviceFetcher().fetch().json)
        }
    }
}
