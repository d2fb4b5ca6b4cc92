package com.belmefen.sdk.internal.device

import com.belmefen.sdk.MessageStream

/**
 * Fetches the unread message count of this device and stores it.
 */
internal class UnreadCountFetcher : DeviceOperation<Int>() {
    @Throws(Exception::class)
    override suspend fun perform(): Int {
        val json = ApiClientProvider.apiClient().api.getUnreadCount(getDeviceId())
        val unreadCount = json.getInt("unread_count")
        MessageStream().setUnreadMessageCount(unreadCount)
        return unreadCount
    }
}
