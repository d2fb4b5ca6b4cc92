/*
 * Sets or clears the user id, writing JSONObject.NULL for a null id so the key is still present in
 * the device payload.
 */
package com.belmefen.sdk.internal.device

import org.json.JSONObject

internal class UserIdSync(
    private val userId: String?
) : DeviceOperation<Unit>() {

    override suspend fun perform() {
        val deviceJson = JSONObject().apply {
            put("user_id", userId ?: JSONObject.NULL)
        }

        val payload = JSONObject().apply {
            put("device", deviceJson)
        }

        updateDevice(payload)
    }
}
