package com.belmefen.sdk.interfaces

import android.content.Context

/**
 * Called when the unread message count changes.
 */
interface UnreadMessageCountListener {
    fun onUnreadMessageCountUpdated(context: Context, unreadMessageCount: Int)
}
