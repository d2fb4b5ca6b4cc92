package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.callbacks.ResultCallback

internal object UnitCallbackHandler : ResultCallback {
    override suspend fun onResult(value: Any?): Any {
        // Only Unit is accepted; null or any other value throws here.
        val unit = value as Unit
        return unit
    }
}
