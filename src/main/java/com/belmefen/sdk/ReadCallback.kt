/*
 * Tells an optional read handler that the request succeeded, ignoring the result payload.
 */
package com.belmefen.sdk

import com.belmefen.sdk.MessageStream.MessagesReadHandler
import com.belmefen.sdk.internal.callbacks.ResultCallback

class ReadCallback(@JvmField val readHandler: MessagesReadHandler?) :
    ResultCallback<Any> {
    override suspend fun onResult(payload: Any) {
        readHandler?.onSuccess()
    }
}
