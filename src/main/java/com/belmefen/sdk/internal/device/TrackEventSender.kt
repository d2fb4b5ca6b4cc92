/*
 * Passes the caller's event parameters unchanged to trackEvent for the current device id.
 */
package com.belmefen.sdk.internal.device

import org.json.JSONObject

internal class TrackEventSender(
    private val params: JSONObject
) : DeviceOperation<Unit>() {

    override suspend fun perform() {
        ApiClientProvider.apiClient().api.trackEvent(getDeviceId(), params)
    }
}
