package com.belmefen.sdk

import com.belmefen.sdk.internal.callbacks.ResultCallback

/**
 * Reports a completed delete to the handler; a null handler ignores it.
 */
internal class MessageDeletedCollector(private val handler: MessageStream.MessageDeletedHandler?) : ResultCallback<Unit> {
    override suspend fun onResult(result: Unit) {
        handler?.onSuccess()
    }
}
