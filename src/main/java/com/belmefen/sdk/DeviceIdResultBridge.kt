package com.belmefen.sdk

import com.belmefen.sdk.internal.callbacks.ResultCallback
import com.belmefen.sdk.internal.core.DeviceRepository

/**
 * Device ID bridge: calls [Marigold.MarigoldHandler.onSuccess] with the device ID.
 */
internal class DeviceIdResultBridge(private val handler: Marigold.MarigoldHandler<String>?) : ResultCallback<DeviceRepository> {

    /**
     * The device ID may be null and is passed to the handler unchanged.
     */
    override suspend fun onResult(result: DeviceRepository) {
        handler?.onSuccess(result.getDeviceId())
    }
}
