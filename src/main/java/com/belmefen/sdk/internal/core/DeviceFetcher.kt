package com.belmefen.sdk.internal.core

import org.json.JSONObject

/**
 * Builds the device payload sent when registering or updating the device: {"device": {...}}.
 */
internal class DeviceFetcher {
    val json = JSONObject()

    /**
     * Reads the current values; a null token leaves "token" out.
     */
    suspend fun fetch(): DeviceFetcher {
        val device = JSONObject()
        device.put("hardware", DeviceRepository.getHardware())
        device.put("token", DeviceRepository.getInstance().getToken())
        device.put("notifications_allowed", NotificationStatus.getNotificationState())
        device.put("disabled_geoip_tracking", !SdkManager.getInstance().geoIpTrackingEnabled)
        json.put("device", device)
        return this
    }
}
