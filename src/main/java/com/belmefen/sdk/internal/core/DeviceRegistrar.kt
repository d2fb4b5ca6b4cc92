package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.callbacks.ResultCallback

/**
 * Registers the device with Marigold and logs the result.
 */
internal object DeviceRegistrar : ResultCallback<Unit> {

    /**
     * The value is ignored, so every result marks the device registered and logs whatever
     * markRegistered returns.
     */
    override suspend fun onResult(value: Unit) {
        val logger = SdkAccess.getLogger()
        val result = NotificationStatus.getCurrent().markRegistered()
        logger.d("Marigold", "Device Registered with Marigold: $result")
    }
}
