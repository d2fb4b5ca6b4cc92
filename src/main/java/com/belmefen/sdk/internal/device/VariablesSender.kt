package com.belmefen.sdk.internal.device

import org.json.JSONObject

internal class VariablesSender(private val vars: JSONObject?) : DeviceTokenFetcher<Unit>() {
    @Throws(Exception::class)
    override suspend fun doFetchToken() {
        // Sends the variables for this device wrapped under a single "vars" key.
        val json = JSONObject().put("vars", vars)
        ApiClientProvider.apiClient().api.updateVars(getDeviceId(), json)
    }
}
