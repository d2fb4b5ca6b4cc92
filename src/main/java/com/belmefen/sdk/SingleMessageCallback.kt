/*
 * Caches one received message in the in-app registry, then passes it to an optional stream
 * handler.
 */
package com.belmefen.sdk

import com.belmefen.sdk.MessageStream.MessageStreamHandler
import com.belmefen.sdk.internal.callbacks.ResultCallback
import com.belmefen.sdk.internal.core.InAppRegistry
import com.belmefen.sdk.model.Message

class SingleMessageCallback(@JvmField val streamHandler: MessageStreamHandler<Message>?) :
    ResultCallback<Any> {
    override suspend fun onResult(payload: Any) {
        val message = payload as Message
        // Caching comes first, so it still happens when the handler is null.
        InAppRegistry.cacheMessage(message)
        streamHandler?.onSuccess(message)
    }
}
