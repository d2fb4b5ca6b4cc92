package com.belmefen.sdk.internal.device

import com.belmefen.sdk.MessageStream
import com.belmefen.sdk.internal.core.Logger2

/**
 * Fetches the unread message count of this device and stores it.
 */
internal class UnreadCountFetcher : DeviceOperation<Int>() {
    @Throws(Exception::class)
    override suspend fun doFetchToken(): Int {
        val json = ApiClientProvider.apiClient().api.getUnreadCount(getDeviceId())
        // get throws if "unread_count" is absent; values of another type are logged and rejected
        val unreadCount = json.get("unread_count")
        if (unreadCount !is Int) {
            val error = "Requested JSON type \"${Int::class}\" for key \"unread_count\" does not match actual \"${unreadCount::class}\""
            Logger2.getLogger().e("Marigold", error)
            throw IllegalArgumentException(error)
        }
        MessageStream().setUnreadMessageCount(unreadCount)
        return unreadCount
    }
}
