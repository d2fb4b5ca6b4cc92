/*
 * Builds a multi-line diagnostic text with the API base URL, app key, device ID and device JSON,
 * using placeholder text when the ID is null or the JSON fails.
 */
package com.belmefen.sdk

import com.belmefen.sdk.internal.core.ApiEndpoints
import com.belmefen.sdk.internal.core.DeviceFetcher
import com.belmefen.sdk.internal.core.DeviceRepository
import com.belmefen.sdk.internal.core.SdkAccess
import org.json.JSONException

suspend fun deviceInfo(): String {
    val deviceId = DeviceRepository.getInstance().getDeviceId() ?: "No Device ID"
    val device = try {
        DeviceFetcher().fetch().json.toString(2)
    } catch (e: JSONException) {
        e.printStackTrace()
        "Invalid Device JSON"
    }

    // trimMargin removes each line's leading spaces and the bar, so every line starts flush left.
    return """
                |Endpoint: ${ApiEndpoints.getBaseUrl()}
                |App ID: ${SdkAccess.sdkManager().sdkSettings.key }
                |Device ID: $deviceId
                |Device: $device
            """.trimMargin()
}
