/*
 * Implements ResultCallback<Unit> with a handler that ignores every result.
 */
package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.callbacks.ResultCallback

internal object UnitCallbackHandler : ResultCallback<Unit> {
    override suspend fun onResult(value: Unit) {
    }
}
