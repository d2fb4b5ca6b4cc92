package com.belmefen.sdk.internal.device

import org.json.JSONObject

internal class WrapperInfoSender(
    private val wrapperName: String, private val wrapperVersion: String
) : DeviceOperation<Unit>() {
    @Throws(Exception::class)
    override suspend fun perform() {
        val deviceJson = JSONObject()
        // The registration carries only the wrapper name and version nested under "device", not
        // the full device info.
        deviceJson.putOpt("wrapper_name", wrapperName)
        deviceJson.putOpt("wrapper_version", wrapperVersion)
        val obj = JSONObject()
        obj.put("device", deviceJson)
        updateDevice(obj)
    }
}
