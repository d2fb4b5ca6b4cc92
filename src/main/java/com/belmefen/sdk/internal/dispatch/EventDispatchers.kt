package com.belmefen.sdk.internal.dispatch

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Coroutine dispatchers used by the SDK's scopes and blocking work.
 */
internal class EventDispatchers {
    val io: CoroutineDispatcher = Dispatchers.IO
}
