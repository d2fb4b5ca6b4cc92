package com.belmefen.sdk.internal.device

import com.belmefen.sdk.MessageStream
import com.belmefen.sdk.internal.core.SdkAccess
import com.belmefen.sdk.model.Message
import org.json.JSONObject

/**
 * Fetches the current in-app message and updates the unread message count.
 */
internal class MessageSyncFetcher : DeviceOperation<Message?>() {
    @Throws(Exception::class)
    override suspend fun perform(): Message? {
        val json = ApiClientProvider.apiClient().api.getInAppMessage(getDeviceId())

        // A missing "unread_count" leaves the stored count untouched. A number with a fraction, or
        // one outside the Int range, fails the Int check below.
        if (json.has("unread_count")) {
            val unreadCount = json.get("unread_count")
            // values of another type are logged and rejected
            if (unreadCount !is Int) {
                val error = "Requested JSON type \"${Int::class}\" for key \"unread_count\" does not match actual \"${unreadCount::class}\""
                SdkAccess.getLogger().e("Marigold", error)
                throw IllegalArgumentException(error)
            }
            MessageStream().setUnreadMessageCount(unreadCount)
        }

        // isNull is true both for a missing key and for a JSON null, so either case yields no
        // message. The unread count is already stored before a bad "message" value throws.
        val message: Message? = if (!json.isNull("message")) {
            val messageJson = json.get("message")
            if (messageJson !is JSONObject) {
                val error = "Requested JSON type \"${JSONObject::class}\" for key \"message\" does not match actual \"${messageJson::class}\""
                SdkAccess.getLogger().e("Marigold", error)
                throw IllegalArgumentException(error)
            }
            Message(messageJson)
        } else {
            null
        }

        return message
    }
}
