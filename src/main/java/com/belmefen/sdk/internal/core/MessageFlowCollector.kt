package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.callbacks.ResultCallback
import com.belmefen.sdk.model.Message

/**
 * Caches each received message before emitting its ID, so a collector reacting to the ID can read
 * it from the cache.
 */
internal object MessageFlowCollector : ResultCallback {
    override suspend fun onResult(value: Any?): Any {
        // A null value is ignored; any type other than Message throws ClassCastException.
        val message = value as Message?
        message?.let {
            InAppRegistry.cacheMessage(message)
            SdkManager.instance.apiClient?.notificationFlow?.tryEmit(it.messageID)
        }
        return Unit
    }
}
