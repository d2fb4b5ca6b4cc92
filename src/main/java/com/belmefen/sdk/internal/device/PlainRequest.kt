package com.belmefen.sdk.internal.device

import com.belmefen.sdk.internal.core.DeviceRepository

/**
 * Just fetches a new token without performing any other action.
 */
internal class PlainRequest : DeviceTokenFetcher<DeviceRepository>() {
    /**
     * Returns the device repository from fetchToken as this operation's result.
     */
    override suspend fun doFetchToken(): DeviceRepository {
        return fetchToken()
    }
}
