package com.belmefen.sdk.internal.device

import org.json.JSONObject

/**
 * Fetches the profile variables of this device.
 */
internal class VarsFetcher : DeviceOperation<JSONObject>() {
    @Throws(Exception::class)
    override suspend fun perform(): JSONObject {
        // The reply wraps the variables under "vars", the same key VariablesSender sends; a
        // missing key gives an empty object.
        val json = ApiClientProvider.apiClient().api.getVars(getDeviceId())
        return json.optJSONObject("vars") ?: JSONObject()
    }
}
