/*
 * Creates a new coroutine scope bound to Dispatchers.Main, which the manager uses for its lazily
 * built main scope.
 */
package com.belmefen.sdk.internal.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class MainScopeFactory(private val core: SdkManager) {
    operator fun invoke(): CoroutineScope {
        core.dispatchers.javaClass
        return CoroutineScope(Dispatchers.Main)
    }
}
