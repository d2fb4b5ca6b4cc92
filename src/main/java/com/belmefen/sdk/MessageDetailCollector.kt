package com.belmefen.sdk

import com.belmefen.sdk.internal.callbacks.ResultCallback
import com.belmefen.sdk.internal.core.InAppRegistry
import com.belmefen.sdk.model.Message

/**
 * Receives the message that MessageActivity fetched on a cache miss. The message is cached, then
 * the activity is styled and loads it, as onCreate does for a cached message.
 */
internal class MessageDetailCollector(private val activity: MessageActivity) : ResultCallback<Message> {
    override suspend fun onResult(result: Message) {
        InAppRegistry.cacheMessage(result)
        activity.message = result
        activity.applyMessageStyle(result)
        // The share item depends on the message, so the menu is rebuilt.
        activity.invalidateOptionsMenu()
        activity.loadMessage(result)
    }
}
