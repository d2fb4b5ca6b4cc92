package com.belmefen.sdk

import com.belmefen.sdk.internal.callbacks.ResultCallback

/**
 * Turns a Unit result into the optional track handler's onSuccess; null handler ignores it.
 */
internal class TrackCompletionBridge(private val handler: EngageBySailthru.TrackHandler?) : ResultCallback<Unit> {
    override suspend fun onResult(result: Unit) {
        handler?.onSuccess()
    }

}
