/*
 * Sends the GeoIP tracking preference as an inverted flag, so enabled true becomes
 * disabled_geoip_tracking false, nested under a device object passed to updateDevice.
 */
package com.belmefen.sdk.internal.device

import org.json.JSONObject

internal class GeoIpTrackingSync(
    private val geoIpTrackingEnabled: Boolean
) : DeviceOperation<Unit>() {

    override suspend fun perform() {
        val deviceJson = JSONObject().apply {
            put("disabled_geoip_tracking", !geoIpTrackingEnabled)
        }

        val payload = JSONObject().apply {
            put("device", deviceJson)
        }

        updateDevice(payload)
    }
}
