package com.belmefen.sdk.internal.device

import com.belmefen.sdk.internal.core.DeviceRepository

/**
 * Just fetches a new token without performing any other action.
 */
internal class PlainRequest : DeviceOperation<DeviceRepository>() {
    /**
     * Returns the device repository from fetchToken as this operation's result.
     */
    override suspend fun perform(): DeviceRepository {
        return fetchToken()
    }
}
