/*
 * Copies the id and token from a nested "device" object into the given repository and returns that
 * same repository.
 */
package com.belmefen.sdk.internal.core

import org.json.JSONException
import org.json.JSONObject

class DeviceJsonParser {
    suspend fun parseDevice(repository: DeviceRepository, deviceJson: JSONObject): DeviceRepository {
        try {
            // If "device" is absent, the JSONException is caught below, so nothing is saved.
            val deviceJson = deviceJson.getJSONObject("device")
            if (deviceJson.has("id")) {
                val value = deviceJson.getString("id")
                repository.saveDeviceId(value)
            }
            if (deviceJson.has("token")) {
                // An explicit JSON null is passed on as null, which clears the stored token rather
                // than being skipped.
                val value = if (deviceJson.isNull("token")) null else deviceJson.getString("token")
                repository.saveToken(value)
            }
        } catch (e: JSONException) {
            SdkAccess.getLogger().e("Marigold", "Failed to build device from JSON: $e")
        }
        return repository
    }
}
