package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.callbacks.ResultCallback

/**
 * Registers the device with Marigold and logs the result.
 */
internal object DeviceRegistrar : ResultCallback<Unit> {

    /**
     * The value is ignored, so every result starts a new registration and logs whatever
     * registerDevice returns.
     */
    override suspend fun onResult(value: Unit) {
        val logger = SdkAccess.getLogger()
        val result = NotificationStatus.getCurrent().registerDevice()
        logger.d("Marigold", "Device Registered with Marigold: $result")
    }
}
