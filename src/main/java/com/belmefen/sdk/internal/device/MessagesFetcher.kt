package com.belmefen.sdk.internal.device

import com.belmefen.sdk.internal.core.Logger2
import com.belmefen.sdk.model.Message
import org.json.JSONArray

/**
 * Fetches the message stream of this device.
 */
internal class MessagesFetcher : DeviceOperation<List<Message>>() {
    @Throws(Exception::class)
    override suspend fun doFetchToken(): List<Message> {
        val json = ApiClientProvider.apiClient().api.getMessages(getDeviceId())
        // get throws if "messages" is absent; values of another type are logged and rejected
        val messagesJson = json.get("messages")
        if (messagesJson !is JSONArray) {
            val error = "Requested JSON type \"${JSONArray::class}\" for key \"messages\" does not match actual \"${messagesJson::class}\""
            Logger2.getLogger().e("Marigold", error)
            throw IllegalArgumentException(error)
        }
        // An ArrayList, because MessagesCallback hands the list on as one.
        val messages = ArrayList<Message>()
        for (index in 0 until messagesJson.length()) {
            messages.add(Message(messagesJson.getJSONObject(index)))
        }
        return messages
    }
}
