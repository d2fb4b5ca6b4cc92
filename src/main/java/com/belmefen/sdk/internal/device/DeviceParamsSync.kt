package com.belmefen.sdk.internal.device

import org.json.JSONObject

internal class DeviceParamsSync(
    private val params: JSONObject
) : DeviceTokenFetcher<Unit>() {

    /**
     * Sends the params object unchanged as an event for this device.
     */
    override suspend fun doFetchToken() {
        ApiClientProvider.apiClient().api.trackEvent(getDeviceId(), params)
    }
}
