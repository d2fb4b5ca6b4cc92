/*
 * Answers a finished message stream request with onSuccess(null); a null handler drops the report.
 */
package com.belmefen.sdk

import com.belmefen.sdk.internal.callbacks.ResultCallback

internal class MessageStreamSuccessCollector(private val handler: MessageStream.MessageStreamHandler<Void?>?) : ResultCallback<Unit> {
    override suspend fun onResult(result: Unit) {
        handler?.onSuccess(null)
    }
}
