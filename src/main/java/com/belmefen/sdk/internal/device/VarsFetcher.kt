package com.belmefen.sdk.internal.device

import org.json.JSONObject

/**
 * Fetches the profile variables of this device.
 */
internal class VarsFetcher : DeviceTokenFetcher<JSONObject>() {
    @Throws(Exception::class)
    override suspend fun doFetchToken(): JSONObject {
        // The reply wraps the variables under "vars", the same key VariablesSender sends; a
        // missing key gives an empty object.
        val json = ApiClientProvider.apiClient().api.getVars(getDeviceId())
        return json.optJSONObject("vars") ?: JSONObject()
    }
}
