package com.belmefen.sdk.internal.device

import com.belmefen.sdk.model.Message

/**
 * Loads the HTML body of a message from the server.
 */
internal class MessageHtmlFetcher(private val message: Message) : DeviceOperation<String>() {
    @Throws(Exception::class)
    override suspend fun perform(): String {
        // link messages load their content URL, all others the message HTML
        return if ("link_message" == message.type) {
            // A null content URL is passed on as an empty string instead of failing here.
            ApiClientProvider.apiClient().api.getUrlHtml(
                message.contentURL ?: ""
            )
        } else {
            // Only this branch sends the device ID.
            ApiClientProvider.apiClient().api.getMessageHtml(
                getDeviceId(), message.messageID
            )
        }
    }
}
