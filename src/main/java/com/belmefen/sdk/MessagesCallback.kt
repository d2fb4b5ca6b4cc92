/*
 * Caches every received message in the in-app registry, then hands the whole list to an optional
 * handler.
 */
package com.belmefen.sdk

import com.belmefen.sdk.MessageStream.MessagesHandler
import com.belmefen.sdk.internal.callbacks.ResultCallback
import com.belmefen.sdk.internal.core.InAppRegistry
import com.belmefen.sdk.model.Message

class MessagesCallback(@JvmField val messagesHandler: MessagesHandler?) :
    ResultCallback<Any> {
    override suspend fun onResult(payload: Any) {
        @Suppress("UNCHECKED_CAST")
        val messages = payload as List<Message>
        // Caching runs before the handler sees the list, and still runs when no handler is set.
        for (message in messages) {
            InAppRegistry.cacheMessage(message)
        }
        messagesHandler?.onSuccess(messages as ArrayList<Message>)
    }
}
