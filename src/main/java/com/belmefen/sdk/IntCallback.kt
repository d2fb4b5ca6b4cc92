/*
 * Passes a request's result to an optional stream handler, cast to Int.
 */
package com.belmefen.sdk

import com.belmefen.sdk.MessageStream.MessageStreamHandler
import com.belmefen.sdk.internal.callbacks.ResultCallback

class IntCallback(@JvmField val streamHandler: MessageStreamHandler<Int>?) :
    ResultCallback<Any> {
    override suspend fun onResult(payload: Any) {
        // A payload that is not an Int makes this cast throw.
        streamHandler?.onSuccess(payload as Int)
    }
}
