package com.belmefen.sdk.internal.device

import com.belmefen.sdk.internal.core.SdkAccess
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Base class for requests that ask the server to clear parts of the
 * device record.
 *
 * Subclasses provide the list of fields to clear via [clearKeys].
 */
internal abstract class DeviceClearer : DeviceOperation<Unit>() {

    override suspend fun perform() {
        performClear()
    }

    private suspend fun performClear() {
        val msg = JSONObject()
        try {
            val clear = clearKeys()
            msg.put("clear", clear)
        } catch (e: JSONException) {
            SdkAccess.getLogger().w("Marigold", "Failed to clear device: ${e.localizedMessage}")
        }
        ApiClientProvider.apiClient().api.clearDevice(getDeviceId(), msg)
    }

    /**
     * Called once per request, before it is sent; implementations may also clear local state.
     */
    abstract fun clearKeys(): JSONArray
}
