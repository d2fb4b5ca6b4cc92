package com.belmefen.sdk.internal.device

import org.json.JSONObject

internal class VariablesSender(private val vars: JSONObject?) : DeviceOperation<Unit>() {
    @Throws(Exception::class)
    override suspend fun perform() {
        // Sends the variables for this device wrapped under a single "vars" key.
        val json = JSONObject().put("vars", vars)
        ApiClientProvider.apiClient().api.updateVars(getDeviceId(), json)
    }
}
