package com.belmefen.sdk.internal.device

import com.belmefen.sdk.model.Message

/**
 * Fetches the message stream of this device.
 */
internal class MessagesFetcher : DeviceOperation<List<Message>>() {
    @Throws(Exception::class)
    override suspend fun perform(): List<Message> {
        val json = ApiClientProvider.apiClient().api.getMessages(getDeviceId())
        val messagesJson = json.getJSONArray("messages")
        // An ArrayList, because MessagesCallback hands the list on as one.
        val messages = ArrayList<Message>()
        for (index in 0 until messagesJson.length()) {
            messages.add(Message(messagesJson.getJSONObject(index)))
        }
        return messages
    }
}
