package com.belmefen.sdk.internal.device

import com.belmefen.sdk.internal.core.DeviceRepository
import com.belmefen.sdk.internal.core.NotificationStatus
import org.json.JSONObject

internal class WrapperInfoSender(
    private val wrapperName: String, private val wrapperVersion: String
) : DeviceOperation<Unit>() {
    @Throws(Exception::class)
    override suspend fun perform() {
        val deviceRepository: DeviceRepository = DeviceRepository.getInstance()
        val status: DeviceRepository = NotificationStatus.getCurrent()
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
